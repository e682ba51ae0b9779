/*
 * Binds a list of consulted-patient records into RecyclerView rows, each showing the name, age and
 * gender, an unread-message count, the last message time and a profile picture. onCreateViewHolder
 * inflates a row whose views the holder caches, and onBindViewHolder fills them from the list item
 * at that position, reading unread counts and local picture paths through IGetPatientData. Tapping
 * a row packs the patient's id, name, picture link and current adapter position into a result
 * Intent and finishes the hosting Activity, so the context given to the constructor must be an
 * Activity. Two helpers turn the last-message timestamp into a short label and a day/month/year
 * string into an age.
 */
package co.obrenex.pmyconsultations.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.pmyconsultations.R;
import co.obrenex.pmyconsultations.interactor.IDownloadImage;
import co.obrenex.pmyconsultations.interactor.IGetPatientData;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolderConsultedPatients> {
    public static final String TAG = "#MyConsultationActivity";
    /**
     * Each new ViewHolderConsultedPatients overwrites this with its row, so it holds the row
     * inflated most recently.
     */
    View view;
    ArrayList<ModelConsultedPatientDetails> modelConsultedPatientDetailsArrayList;
    IDownloadImage iDownloadImage;
    Context context;
    IGetPatientData iGetPatientData;
    ImageLoader imageLoader;
    /**
     * Reassigned on every bind, so it holds the picture path of the last bound row, not of any
     * particular row.
     */
    String patientProfilePicLocalUri = "";

    /**
     * The list is kept by reference, and both binding and getItemCount read it directly. The
     * context is later cast to Activity in the click handler, so any other kind of Context fails
     * with a ClassCastException there.
     */
    RecyclerViewAdapter(ArrayList<ModelConsultedPatientDetails> modelConsultedPatientDetailsList, Context context) {
        this.modelConsultedPatientDetailsArrayList = modelConsultedPatientDetailsList;
        this.context = context;
        iGetPatientData = new IGetPatientData();
        iDownloadImage = new IDownloadImage();
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public ViewHolderConsultedPatients onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_recycler_view, parent, false);
        ViewHolderConsultedPatients viewHolderConsultedPatients = new ViewHolderConsultedPatients(itemView);
        return viewHolderConsultedPatients;
    }

    @Override
    public void onBindViewHolder(final ViewHolderConsultedPatients viewHolderConsultedPatients, int position) {
        final ModelConsultedPatientDetails consultedPatientDetails = modelConsultedPatientDetailsArrayList.get(position);


        // setting patient name
        if(!consultedPatientDetails.getFull_name().equals("")) {
            viewHolderConsultedPatients.patientNameTextView.setText(consultedPatientDetails.getFull_name());
        }
        else {
            // An empty name falls back to a fixed label, so a recycled row never keeps the
            // previous patient's name.
            viewHolderConsultedPatients.patientNameTextView.setText("Healwell Patient");
        }

        // setting patient age; cleared first so a recycled row keeps no other patient's details
        viewHolderConsultedPatients.patientDetailsTextView.setText("");
        if (consultedPatientDetails.getDob() != null) {
            // The birth date is read as day/month/year split on slashes, so index 2 is the year
            // and index 0 the day; for example "05/09/1990" becomes getAge(1990, 9, 5).
            String[] selectedDate = consultedPatientDetails.getDob().split("/");

            String age = null;

            // A date without exactly three parts leaves age null, so the details view stays
            // cleared.
            if (selectedDate.length == 3) {
                age = getAge(Integer.parseInt(selectedDate[2]), Integer.parseInt(selectedDate[1]), Integer.parseInt(selectedDate[0]));
            }

            if (age != null) {
                // Four cases: both empty leaves the view blank, gender only shows the gender, age
                // only shows e.g. "34 years", and both give e.g. "Female, 34 years".
                if (age.equals("") && consultedPatientDetails.getGender().equals("")) {
                    // do nothing
                } else if (age.equals("") && !consultedPatientDetails.getGender().equals("")) {
                    viewHolderConsultedPatients.patientDetailsTextView.setText(consultedPatientDetails.getGender());
                } else if(!age.equals("") && consultedPatientDetails.getGender().equals("")) {
                    viewHolderConsultedPatients.patientDetailsTextView.setText(age + " " + "years");
                }
                else {
                    viewHolderConsultedPatients.patientDetailsTextView.setText(consultedPatientDetails.getGender() + ", " + age + " " + "years");
                }
            }
        }

        // setting unread messages
        String unReadMessage = iGetPatientData.getUnReadMessages(context, consultedPatientDetails.getPatient_id());
        // A null or "0" count hides the badge; INVISIBLE rather than GONE keeps its space so the
        // other views in the row do not shift.
        if(unReadMessage != null && !unReadMessage.equals("0")){
            viewHolderConsultedPatients.unreadMessageTextView.setVisibility(View.VISIBLE);
            viewHolderConsultedPatients.unreadMessageTextView.setText(unReadMessage);
        }
        else {
            viewHolderConsultedPatients.unreadMessageTextView.setVisibility(View.INVISIBLE);
        }


        // setting last message date
        final String displayDate = getDisplayDate(consultedPatientDetails.getTs());
        // getDisplayDate returns null only for a null timestamp, because substring then throws and
        // the catch hands back the null input; that case hides the date view.
        if(displayDate != null) {
            viewHolderConsultedPatients.lastMessageDateTextView.setVisibility(View.VISIBLE);
            viewHolderConsultedPatients.lastMessageDateTextView.setText(displayDate);
        }
        else {
            viewHolderConsultedPatients.lastMessageDateTextView.setVisibility(View.INVISIBLE);
        }

        // setting patient profile pic
        patientProfilePicLocalUri = iGetPatientData.getPatientLocalPicUri(context, consultedPatientDetails.getPatient_id());
        if (patientProfilePicLocalUri != null && !patientProfilePicLocalUri.equals("")) {
            imageLoader.displayImage("file://" + patientProfilePicLocalUri, viewHolderConsultedPatients.userImageCircularImageView);
        }
        else {
            viewHolderConsultedPatients.userImageCircularImageView.setImageResource(R.mipmap.profile_pic_default);
        }


        // The listener is replaced on each bind, and the position is read at click time with
        // getAdapterPosition, so a row that has moved reports where it is now.
        viewHolderConsultedPatients.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performEventPatientItemClicked(consultedPatientDetails.getPatient_id(), consultedPatientDetails.getFull_name(),
                            consultedPatientDetails.getPic_link(), viewHolderConsultedPatients.getAdapterPosition());
            }
        });
    }

    public void performEventPatientItemClicked(String patientId, String name, String picLink, int scrollPositionRecyclerViewMyConsultations){
        // The click is logged to the server log before the result is built.
        Slog.sendLog(TAG, "patientItem", "event,action:clicked,location:RecyclerViewAdapter,patientId:" + patientId);
        Intent returnIntent = new Intent();

        returnIntent.putExtra("activityName", "myConsultation");
        returnIntent.putExtra("eventName", "eventPatientItemClicked");
        returnIntent.putExtra("patientId", patientId);
        returnIntent.putExtra("name", name);
        returnIntent.putExtra("picLink", picLink);
        returnIntent.putExtra("scrollPositionRecyclerViewMyConsultations", scrollPositionRecyclerViewMyConsultations);

        ((Activity) context).setResult(10,returnIntent);
        ((Activity) context).finish();
    }


    /**
     * Parses the first 19 characters of date as a UTC timestamp, such as "yyyy-MM-ddTHH:mm:ss". Any
     * fractional part or zone suffix beyond that is cut off. On any failure the truncated or
     * original string is returned instead.
     */
    private String getDisplayDate(String date) {
        String displayDate = "";

        try {
            date = date.substring(0,19);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateMessage = sdf.parse(date);

            Date dateCurrent = new Date();

            // Integer division truncates to whole 24-hour spans: a gap of 20 hours gives 0 and 30
            // hours gives 1.
            long diffDays = (dateCurrent.getTime() - dateMessage.getTime())/(24 * 60 * 60 * 1000);

            // diffDays = 0 means the date difference is YestrDay to Today
            // not necessarily 0 means Today to Today
            // so testing if the day is also equal then date is of Today
            if (diffDays == 0 && dateMessage.getDay() == dateCurrent.getDay()) {
                // Same weekday and under 24 hours means today, shown as 12-hour time with AM/PM in
                // the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                displayDate = formatter.format(dateMessage);
            } else if (diffDays == 0 && dateMessage.getDay() != dateCurrent.getDay()) {
                // Under 24 hours apart but on different weekdays means midnight lies between them;
                // getDay uses the default time zone.
                displayDate = "Yesterday";
            } else if (diffDays == 1) {
                // Between 24 and 48 hours is labelled Yesterday whatever the calendar day.
                displayDate = "Yesterday";
            } else if (diffDays >= 2 && diffDays < 7) {
                // Two to six whole days show the weekday name, such as "Monday".
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
                displayDate = formatter.format(dateMessage);
            } else{
                // Seven or more days, and timestamps more than a day in the future, whose count is
                // negative, get a short numeric date. A timestamp less than a day ahead truncates
                // to 0 and takes one of the first two branches.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
                displayDate = formatter.format(dateMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            // Only the exception's toString is sent to the server log.
            Slog.sendLog(TAG, "catch()", "error,stackTrace:" + e.toString());

            displayDate = date;
        }
        return displayDate;
    }

    /**
     * Age is the year difference, reduced by one when this year's birthday is still ahead. For
     * example, a difference of 30 with the birthday still ahead gives "29". Returns ""
     * if anything throws.
     */
    public String getAge(int year, int month, int day) {
        String age = "";
        int ageInt = 0;
        try {
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            // Calendar months run from 0, so the 1-based month is reduced by one.
            dob.set(year, month - 1, day);

            ageInt = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            // The year difference is cut by one when today's month is earlier, or the month is
            // equal and today's day is earlier.
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                ageInt--;
            }

            age = Integer.toString(ageInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the shared list reference.
        return modelConsultedPatientDetailsArrayList.size();
    }

    /**
     * A non-static inner class, so its constructor can write the adapter's view field.
     */
    public class ViewHolderConsultedPatients extends RecyclerView.ViewHolder {
        TextView patientNameTextView;
        TextView lastMessageDateTextView;
        TextView unreadMessageTextView;
        CircleImageView userImageCircularImageView;
        TextView patientDetailsTextView;
        LinearLayout linearLayout;

        public ViewHolderConsultedPatients(View itemView) {
            super(itemView);
            view = itemView;
            linearLayout = (LinearLayout) itemView.findViewById(R.id.inflateLinearLayoutRecyclerView);
            patientNameTextView = (TextView)itemView.findViewById(R.id.patientNameTextViewId);
            patientDetailsTextView = (TextView)itemView.findViewById(R.id.patientDetailsTextViewId);
            lastMessageDateTextView = (TextView)itemView.findViewById(R.id.lastMessageDateTextViewId);
            unreadMessageTextView = (TextView)itemView.findViewById(R.id.unreadMessageTextViewId);
            userImageCircularImageView = (CircleImageView) itemView.findViewById(R.id.userImageCircularImageViewId);
        }
    }
}
