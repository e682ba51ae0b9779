/*
 * Binds cached patient record rows to list items: each row's JSON payload gives the title, type
 * and timestamp, and the type picks the icon. Tapping a row either returns the already downloaded
 * local file to the previous screen, or starts IDownloadImageRecord, which downloads the image and
 * then returns the same kind of result. Both paths finish the hosting screen with result code 10,
 * so the context given to the constructor must be that Activity.
 */
package co.obrenex.ppatientrecords.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.ppatientrecords.R;
import co.obrenex.ppatientrecords.interactor.IDownloadImageRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecordsViewHolder> {
    String patientId;
    Context context;
    IDownloadImageRecord iDownloadImageRecord;
    /**
     * The list passed in is kept as given; getItemCount and every bind read it directly.
     */
    private List<ModelRecentPatientFile> modelRecentPatientFileList;

    public RecyclerViewAdapter(List<ModelRecentPatientFile> modelRecentPatientFiles, Context c, String patientId) {
        this.patientId = patientId;
        this.modelRecentPatientFileList = modelRecentPatientFiles;
        this.context = c;
        this.iDownloadImageRecord = new IDownloadImageRecord();
    }

    @Override
    public RecordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_recycler_view_patinet_records, parent, false);
        RecordsViewHolder rvh = new RecordsViewHolder(itemView);
        return rvh;
    }

    @Override
    public void onBindViewHolder(final RecordsViewHolder holder, final int position) {
        // Title, type and timestamp are all read from the stored payload string rather than from
        // separate fields.
        String jsonPayload = modelRecentPatientFileList.get(position).getPayload();
        String title = Payloads.getValueFromJson(jsonPayload, Payloads.IMAGE_RECORD_TITLE);
        String recordType = Payloads.getValueFromJson(jsonPayload, Payloads.IMAGE_RECORD_TYPE);
        holder.textViewType.setText(recordType);
        // An empty title hides the title view; a recycled row shows it again for a title.
        if (!title.equals("")) {
            holder.textViewTitle.setText(title);
            holder.textViewTitle.setVisibility(View.VISIBLE);
        }
        else holder.textViewTitle.setVisibility(View.GONE);
        String date = Payloads.getValueFromJson(jsonPayload, Payloads.IMAGE_RECORD_TIMESTAMP);
        date = getFormattedDateForRecordDate(date);
        holder.textViewTime.setText(date);
        // Case is ignored, so "Lab Report" and "lab report" both get the report icon; an empty or
        // unknown type gets the generic icon.
        if (recordType.toLowerCase().equals("prescription")) {
            holder.imageView.setImageResource(R.drawable.vd_prescription);
        } else if (recordType.toLowerCase().equals("lab report")) {
            holder.imageView.setImageResource(R.drawable.vd_report);
        } else if (recordType.toLowerCase().equals("photograph")) {
            holder.imageView.setImageResource(R.drawable.vd_photograph);
        } else {
            holder.imageView.setImageResource(R.drawable.vd_others);
        }
        // A new listener is set on every bind; it captures position, so a tap reads whichever
        // entry sits at that index in the list.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null, non-empty local path means the image was saved before; otherwise it
                // is downloaded using the patient id and server id.
                if (modelRecentPatientFileList.get(position).getLocal_uri_main() != null && !modelRecentPatientFileList.get(position).getLocal_uri_main().equals("")) {
                    performEventOpenRecord(modelRecentPatientFileList.get(position).getLocal_uri_main());
                } else {
                    iDownloadImageRecord.downloadImageAndShow(context, modelRecentPatientFileList.get(position).getPatient_id(),
                            modelRecentPatientFileList.get(position).getServer_id());
                }
            }
        });
    }

    /**
     * Logs the tap under the activity's tag, then hands back the same extras as
     * IDownloadImageRecord.performEventOpenRecord.
     */
    public void performEventOpenRecord(String local_uri_main) {
        Slog.sendLog(PatientRecordsActivity.TAG, "recordItem", "event,action:clicked,location:RecyclerViewAdapter");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activityName", "patientRecords");
        returnIntent.putExtra("eventName", "eventPatientRecordsActivityOpenImageRecord");
        returnIntent.putExtra("uri", local_uri_main);
        returnIntent.putExtra("patientId", patientId);
        ((Activity) context).setResult(10, returnIntent);
        ((Activity) context).finish();
    }

    @Override
    public int getItemCount() {
        return modelRecentPatientFileList.size();
    }

    /**
     * Keeps the first 19 characters (the yyyy-MM-ddTHH:mm:ss part), dropping any fraction or zone
     * suffix, parses them as UTC and formats them as full month name, two-digit day and year in
     * the device's default zone, so times near midnight UTC can show a neighbouring day. The
     * timestamp must be at least 19 characters long for substring to succeed.
     */
    private String getFormattedDateForRecordDate(String timestamp) {
        String formattedDate;
        formattedDate = timestamp.substring(0, 19);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value;
        try {
            value = simpleDateFormat.parse(formattedDate);
        } catch (Exception e) {
            // A prefix that doesn't parse is shown as it stands.
            return formattedDate;
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy");
        formattedDate = dateFormatter.format(value);
        return formattedDate;
    }

    /**
     * Looks up the row's views once per inflated row, so binds reuse them instead of searching the
     * layout again.
     */
    class RecordsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        ImageView imageView;
        TextView textViewTitle, textViewType, textViewTime;

        public RecordsViewHolder(View itemView) {
            super(itemView);
            parent = (LinearLayout) itemView.findViewById(R.id.parentLinearLayout);
            imageView = (ImageView) itemView.findViewById(R.id.circleImageView_DocumentDrive);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitlePatientRecordId);
            textViewType = (TextView) itemView.findViewById(R.id.textViewTypePatientRecordId);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTimePatientRecordId);
        }
    }
}
