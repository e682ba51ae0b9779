/*
 * Binds a list of chat records to a RecyclerView, choosing one of five layouts per row from the
 * record type and from whether the sender id matches the current user's id. Each bind fills in the
 * time and shows a day header only when the row's day is later than the previous row's. The user's
 * own rows also get a sent or pending icon. Image rows follow a chain: a stored local file is
 * loaded first; if there is none or it fails, an AsyncTask resolves a remote URL, ImageLoader
 * displays it, and the saved bitmap's local path is written back into the shared record list. The
 * record set as the image view's tag lets callbacks that arrive after a holder is recycled be
 * ignored.
 */
package co.obrenex.pchatmodule.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.pchatmodule.R;
import co.obrenex.pmyconsultations.interactor.IDownloadImage;
import co.obrenex.pchatmodule.interactor.IGetMixDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * The Context passed in must be an Activity, because performEventShowImage casts it to set a
 * result and finish.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any record
     * type other than image or text falls into MESSAGE_CALL_LOG.
     */
    private static final int MESSAGE_TEXT_ME = 1;
    private static final int MESSAGE_IMAGE_ME = 2;
    private static final int MESSAGE_TEXT_OTHER = 3;
    private static final int MESSAGE_IMAGE_OTHER = 4;
    private static final int MESSAGE_CALL_LOG = 10;
    /**
     * The caller's list reference is kept, not copied, so local paths that loadImage writes into
     * records are seen by the caller too; every position indexes straight into it.
     */
    ArrayList<ModelRecord> modelRecordArrayList;
    Context context;
    /**
     * The patient fields are used only in the result Intent, and patientId also when resolving
     * image URLs.
     */
    String patientId;
    String patientName;
    String patientImageUri;
    IGetMixDetails iGetMixDetails;
    IDownloadImage iDownloadImage;
    /**
     * Process-wide instance from ImageLoader.getInstance(), used here for loading local files.
     */
    ImageLoader imageLoader;

    public RecyclerViewAdapter(ArrayList<ModelRecord> modelRecordArrayList, String patientId, String patientName, String patientImageUri, Context context) {
        this.modelRecordArrayList = modelRecordArrayList;
        this.context = context;
        this.patientId = patientId;
        this.patientName = patientName;
        this.patientImageUri = patientImageUri;
        iGetMixDetails = new IGetMixDetails();
        iDownloadImage = new IDownloadImage();
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getItemViewType(int position) {
        // The id is fetched once per call and compared with each record's sender id; a match
        // selects the "me" layouts.
        String myId = iGetMixDetails.getMyId(context);
        // Example: an image record sent by someone else gives MESSAGE_IMAGE_OTHER (4), and a
        // record of any other type gives 10 whoever sent it.
        return modelRecordArrayList.get(position).getType() == ModelRecord.RECORD_IMAGE ? (modelRecordArrayList.get(position).getFrom_id().equals(myId) ?
                MESSAGE_IMAGE_ME : MESSAGE_IMAGE_OTHER) : (
                modelRecordArrayList.get(position).getType() == ModelRecord.RECORD_TEXT_MESSAGE ? (modelRecordArrayList.get(position).getFrom_id().equals(myId)
                        ? MESSAGE_TEXT_ME : MESSAGE_TEXT_OTHER) : MESSAGE_CALL_LOG);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside the five constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        // The "me" and "other" text types share TextViewHolder and differ only in the inflated
        // layout; the two image types do the same with ImageViewHolder.
        if (viewType == MESSAGE_TEXT_ME) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_text_message_user, parent, false);

            holder = new TextViewHolder(v);
        } else if (viewType == MESSAGE_IMAGE_ME) {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_img_message_user, parent, false);
            holder = new ImageViewHolder(v1);
        } else if (viewType == MESSAGE_TEXT_OTHER) {
            View v2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_text_message_other, parent, false);

            holder = new TextViewHolder(v2);
        } else if (viewType == MESSAGE_IMAGE_OTHER) {
            View v3 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_img_message_other, parent, false);
            holder = new ImageViewHolder(v3);
        } else if (viewType == MESSAGE_CALL_LOG) {
            View v4 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_call_log, parent, false);
            holder = new CallViewHolder(v4);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Default bubble width; it is replaced in the text branches once the message has been
        // measured.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Text bubbles are capped at 75% of the screen width; for example 1080 px gives 810 px,
        // with integer division rounding down.
        screenWidth = (screenWidth * 75) / 100;


        if (modelRecordArrayList.get(position).getType() == ModelRecord.RECORD_IMAGE) {
            // The branch re-tests the record rather than the holder, so the cast below holds only
            // because getItemViewType applied the same tests to this position.
            if (modelRecordArrayList.get(position).getFrom_id().equals(iGetMixDetails.getMyId(context))) {
                //IMAGE USER
                ImageViewHolder holder = (ImageViewHolder) viewHolder;
                String messageTime = getFormattedTimeForMessageTime(modelRecordArrayList.get(position).getTimestamp());
                holder.dateTimeTextview.setText(messageTime);
                // Resets the image area to the progress state and starts the load chain for this
                // record.
                setImageDownload(position, holder);

                // Status "1" shows the tick; any other value shows the clock.
                if (modelRecordArrayList.get(position).getServer_communication_status().equals("1")) {
                    holder.statusImageView.setImageResource(R.drawable.vd_tick);
                } else {
                    holder.statusImageView.setImageResource(R.drawable.vd_clock);
                }
                // The first row always gets a day header, and later rows only when isShowDate
                // finds their day after the previous row's. The GONE branch is needed because a
                // recycled holder may still show a header from its last row.
                if (position == 0) {
                    String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                    holder.chat_date.setText(datetoShow);
                    holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isShowDate(modelRecordArrayList.get(position - 1).getTimestamp(), modelRecordArrayList.get(position).getTimestamp())) {
                        String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                        holder.chat_date.setText(datetoShow);
                        holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.chat_date_linearLayout.setVisibility(View.GONE);
                    }
                }


            } else {
                //IMAGE OTHER
                ImageViewHolder holder = (ImageViewHolder) viewHolder;
                String messageTime = getFormattedTimeForMessageTime(modelRecordArrayList.get(position).getTimestamp());
                holder.dateTimeTextview.setText(messageTime);

                setImageDownload(position, holder);
                if (position == 0) {
                    String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                    holder.chat_date.setText(datetoShow);
                    holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isShowDate(modelRecordArrayList.get(position - 1).getTimestamp(), modelRecordArrayList.get(position).getTimestamp())) {
                        String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                        holder.chat_date.setText(datetoShow);
                        holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.chat_date_linearLayout.setVisibility(View.GONE);
                    }
                }


            }

        } else if (modelRecordArrayList.get(position).getType() == ModelRecord.RECORD_TEXT_MESSAGE) {
            if (modelRecordArrayList.get(position).getFrom_id().equals(iGetMixDetails.getMyId(context))) {
                //TEXT USER
                TextViewHolder holder = (TextViewHolder) viewHolder;
                String messageTime = getFormattedTimeForMessageTime(modelRecordArrayList.get(position).getTimestamp());
                holder.chat_message_time.setText(messageTime);

                if (position == 0) {
                    String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                    holder.chat_date.setText(datetoShow);
                    holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isShowDate(modelRecordArrayList.get(position - 1).getTimestamp(), modelRecordArrayList.get(position).getTimestamp())) {
                        String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                        holder.chat_date.setText(datetoShow);
                        holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.chat_date_linearLayout.setVisibility(View.GONE);
                    }
                }
                // The message text is read from the record's JSON payload under the TEXT_MESSAGE
                // key.
                String value = Payloads.getValueFromJson(modelRecordArrayList.get(position).getPayload(), Payloads.TEXT_MESSAGE);

                holder.chat_message.setText(value);
                // Measuring with spec 0 (UNSPECIFIED) gives the text's unwrapped one-line width. A
                // 1200 px message against an 810 px cap therefore gets a fixed-width bubble and
                // wraps, while a short one keeps WRAP_CONTENT.
                holder.chat_message.measure(0, 0);
                if (holder.chat_message.getMeasuredWidth() > screenWidth) {
                    parms = new LinearLayout.LayoutParams(screenWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                if (modelRecordArrayList.get(position).getServer_communication_status().equals("1")) {
                    holder.statusImageView.setImageResource(R.drawable.vd_tick);
                } else {
                    holder.statusImageView.setImageResource(R.drawable.vd_clock);
                }

                // Params are set on every bind, so a recycled holder never keeps the width from an
                // earlier message.
                holder.chat_linearLayout.setLayoutParams(parms);

            } else {
                //TEXT OTHER
                TextViewHolder holder = (TextViewHolder) viewHolder;

                // Rows from the other party have no status icon, so only the header, time and text
                // are filled.
                if (position == 0) {
                    String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                    holder.chat_date.setText(datetoShow);
                    holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isShowDate(modelRecordArrayList.get(position - 1).getTimestamp(), modelRecordArrayList.get(position).getTimestamp())) {
                        String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                        holder.chat_date.setText(datetoShow);
                        holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.chat_date_linearLayout.setVisibility(View.GONE);
                    }
                }
                String messageTime = getFormattedTimeForMessageTime(modelRecordArrayList.get(position).getTimestamp());
                holder.chat_message_time.setText(messageTime);

                String value = Payloads.getValueFromJson(modelRecordArrayList.get(position).getPayload(), Payloads.TEXT_MESSAGE);
                holder.chat_message.setText(value);
                holder.chat_message.measure(0, 0);
                if (holder.chat_message.getMeasuredWidth() > screenWidth) {
                    parms = new LinearLayout.LayoutParams(screenWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                holder.chat_linearLayout.setLayoutParams(parms);

            }
        } else {
            //CALL LOG

            CallViewHolder holder = (CallViewHolder) viewHolder;
            // Made visible on every bind, whatever state a recycled holder was left in.
            holder.callLogLinearLayout.setVisibility(View.VISIBLE);

            if (position == 0) {
                String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                holder.chat_date.setText(datetoShow);
                holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
            } else {
                if (isShowDate(modelRecordArrayList.get(position - 1).getTimestamp(), modelRecordArrayList.get(position).getTimestamp())) {
                    String datetoShow = getFormattedTimeForChatDate(modelRecordArrayList.get(position).getTimestamp());
                    holder.chat_date.setText(datetoShow);
                    holder.chat_date_linearLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.chat_date_linearLayout.setVisibility(View.GONE);
                }
            }
            // A call row shows only the record's local clock time after a fixed prefix.
            holder.tv_call_Log_1.setText("Call at  " + getFormattedTimeForMessageTime(modelRecordArrayList.get(position).getTimestamp()));
        }

    }

    /**
     * Turns a UTC timestamp of the form yyyy-MM-ddTHH:mm:ss into local 12-hour clock time,
     * formatting in the device's default zone. Only the first 19 characters are kept, dropping any
     * fraction or zone suffix, so the input must be at least that long. Example: a value ending
     * T14:05:00.000Z parses as 14:05 UTC and shows as 07:35 PM on a UTC+05:30 device. On a parse
     * failure the trimmed 19-character string is returned as is.
     */
    private String getFormattedTimeForMessageTime(String stimestamp) {
        //yyyy-MM-ddTHH:mm:ss
        stimestamp = stimestamp.substring(0, 19);
        try {
            SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            oldFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date output = oldFormatter.parse(stimestamp);
            SimpleDateFormat newFormatter = new SimpleDateFormat("hh:mm a");
            stimestamp = newFormatter.format(output);
        } catch (Exception e) {
        }

        return stimestamp;

    }

    /**
     * Same UTC parse as getFormattedTimeForMessageTime, but formats full month name, two-digit day
     * and year in the device zone for the day header. The substring sits inside the try, so an
     * input that is too short or fails to parse is returned in whatever form it had reached.
     */
    public String getFormattedTimeForChatDate(String stimestamp) {
        //yyyy-MM-ddTHH:mm:ss

        try {
            stimestamp = stimestamp.substring(0, 19);
            SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            oldFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date output = oldFormatter.parse(stimestamp);
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
            stimestamp = formatter.format(output);

        } catch (Exception e) {
        }


        return stimestamp;
    }

    /**
     * Returns true only when the new timestamp's UTC calendar day, taken from its first ten
     * characters, is strictly later than the old one's. The same day, an earlier day or a parse
     * failure gives false, so headers appear at day changes only while rows are in ascending time
     * order.
     */
    public boolean isShowDate(String old, String newdate) {
        //yyyy-MM-ddTHH:mm:ss
        boolean isShow = false;
        // Both inputs must have at least ten characters, the yyyy-MM-dd part.
        old = old.substring(0, 10);
        String newd = newdate.substring(0, 10);

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1;
        Date date2;
        try {
            date2 = formatter1.parse(newd);
            date1 = formatter1.parse(old);
            // Both values parse to midnight UTC, so compareTo is positive exactly when the new day
            // is later.
            int j = date2.compareTo(date1);
            if (j > 0) {
                isShow = true;
            }

        } catch (Exception e) {
        }
        return isShow;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so changes to it must be followed by the matching
        // notify call on the adapter.
        return modelRecordArrayList.size();
    }

    /**
     * Moves the image area between three states: progress bar, loaded image, or download button. A
     * non-empty local path is tried first. With no local path, or when loading it fails, the
     * remote route starts at once if auto-download is on; otherwise the download button is shown
     * and starts it on tap.
     */
    private void setImageDownload(int position, final ImageViewHolder holder) {
        holder.recordImageView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.downloadImageView.setVisibility(View.GONE);
        final ModelRecord modelRecord = modelRecordArrayList.get(position);
        // Marks which record the holder shows, so a late result for a recycled holder is dropped.
        holder.recordImageView.setTag(modelRecord);
        if ((modelRecord.getLocal_uri_main() != null) && (!modelRecord.getLocal_uri_main().equals(""))) {
            String prefixFile = "file://";
            String path = prefixFile + modelRecord.getLocal_uri_main();

            imageLoader.loadImage(path, new SimpleImageLoadingListener() {
                          @Override
                          public void onLoadingStarted(String imageUri, View view) {
                              holder.recordImageView.setVisibility(View.GONE);
                              holder.progressBar.setVisibility(View.VISIBLE);
                              holder.downloadImageView.setVisibility(View.GONE);
                          }


                          @Override
                          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                              // Reference comparison with the tag set above: if the holder has
                              // since been bound to another record, this result belongs to an old
                              // row and is dropped.
                              if (holder.recordImageView.getTag() != modelRecord) return;
                              holder.recordImageView.setVisibility(View.VISIBLE);
                              holder.progressBar.setVisibility(View.GONE);
                              holder.downloadImageView.setVisibility(View.GONE);
                              holder.recordImageView.setImageBitmap(loadedImage);
                              holder.recordImageView.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {

                                      // Logs the tap through Slog under ChatActivity's tag before
                                      // leaving the screen.
                                      Slog.sendLog(ChatActivity.TAG, "imageInChatList", "event,action:clicked,location:RecyclerViewAdapter");
                                      // Opens the image by the local path that has just loaded.
                                      performEventShowImage(modelRecord.getLocal_uri_main());
                                  }
                              });
                          }

                          @Override
                          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                              if (holder.recordImageView.getTag() != modelRecord) return;
                              // A failed local load falls back to the same remote route used for a
                              // record with no local path.
                              if (iGetMixDetails.isAutoDownloadTrue(context)) {
                                  // position is the adapter position at bind time; the task reads
                                  // the record at that index again when it runs and finishes.
                                  BackgroundDownloadImage backgroundDownloadImage = new BackgroundDownloadImage(position, holder);
                                  backgroundDownloadImage.execute();
                              } else {
                                  holder.recordImageView.setVisibility(View.GONE);
                                  holder.progressBar.setVisibility(View.GONE);
                                  holder.downloadImageView.setVisibility(View.VISIBLE);
                                  holder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          BackgroundDownloadImage backgroundDownloadImage = new BackgroundDownloadImage(position, holder);
                                          backgroundDownloadImage.execute();
                                      }
                                  });
                              }


                          }
                      }
            );

        } else {

            if (iGetMixDetails.isAutoDownloadTrue(context)) {
                BackgroundDownloadImage backgroundDownloadImage = new BackgroundDownloadImage(position, holder);
                backgroundDownloadImage.execute();
            } else {
                holder.recordImageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadImageView.setVisibility(View.VISIBLE);
                holder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BackgroundDownloadImage backgroundDownloadImage = new BackgroundDownloadImage(position, holder);
                        backgroundDownloadImage.execute();
                    }
                });
            }
        }
    }

    /**
     * Shows a remote image in the holder with memory and disk caching. The bitmap is saved
     * locally, and the returned path is stored both in the record and, through
     * updateLocalMainUriInCache, under the record id, so the next bind takes the local-file route.
     * Failure or cancellation shows the download button, whose tap calls loadImage again with the
     * same URL. A null URL or holder does nothing.
     */
    public void loadImage(final String imageUrl, final ImageViewHolder holder, final int position) {
        if (imageUrl != null && holder != null) {
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(imageUrl, holder.recordImageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.recordImageView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.downloadImageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.recordImageView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadImageView.setVisibility(View.VISIBLE);
                    holder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadImage(imageUrl, holder, position);
                        }
                    });

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    holder.recordImageView.setImageBitmap(loadedImage);
                    holder.recordImageView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadImageView.setVisibility(View.GONE);
                    // The saved file is keyed by the record's timestamp; a null path from the save
                    // leaves the record and cache as they were.
                    String localMainUri = iDownloadImage.saveBitmapAndGetLocalMainUri(context, loadedImage, modelRecordArrayList.get(position).getTimestamp());
                    if (localMainUri != null) {
                        modelRecordArrayList.get(position).setLocal_uri_main(localMainUri);
                        iDownloadImage.updateLocalMainUriInCache(context, modelRecordArrayList.get(position).getId(), localMainUri);
                        holder.recordImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps use the newly saved path, which matches what later binds
                                // will load locally.
                                performEventShowImage(localMainUri);
                            }
                        });
                    }


                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.recordImageView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadImageView.setVisibility(View.VISIBLE);
                    holder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadImage(imageUrl, holder, position);
                        }
                    });

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Integer percent of bytes received; for example 512 of 2048 gives 25.
                    int progress = (current * 100) / total;
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.recordImageView.setVisibility(View.GONE);
                    holder.downloadImageView.setVisibility(View.GONE);
                    holder.progressBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Hands the tapped image back to the calling screen instead of opening a viewer here. The
     * Activity finishes with result code 10 and an Intent carrying the event names, the image
     * path, and the patient's id, name and picture link.
     */
    public void performEventShowImage(String localMainUri) {

        Intent intent = new Intent();
        intent.putExtra("activityName", "chatModule");
        intent.putExtra("eventName", "eventChatActivityPhotoClicked");
        intent.putExtra("uri", localMainUri);
        intent.putExtra("patientId", patientId);
        intent.putExtra("name", patientName);
        intent.putExtra("picLink", patientImageUri);
        ((Activity) context).setResult(10, intent);
        ((Activity) context).finish();
    }

    /**
     * Holds the views of both image layouts; each id is looked up once per inflated view.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView dateTimeTextview;
        CardView chat_card;
        ImageView recordImageView;
        TextView chat_date;
        LinearLayout chat_date_linearLayout;
        ImageView statusImageView;
        ImageView downloadImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbarDownload);
            dateTimeTextview = (TextView) itemView.findViewById(R.id.dateTime_textview);
            chat_card = (CardView) itemView.findViewById(R.id.chat_module_img_message_card_view);
            recordImageView = (ImageView) itemView.findViewById(R.id.recordImageview);
            chat_date = (TextView) itemView.findViewById(R.id.textView_date);
            chat_date_linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_textView_date);
            downloadImageView = (ImageView) itemView.findViewById(R.id.downloadImageview);
            statusImageView = (ImageView) itemView.findViewById(R.id.statusImageViewForImage);


        }
    }

    /**
     * Holds the views of the call log layout, looked up once per inflated view.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder {
        TextView tv_call_Log_1;
        TextView tv_call_Log_2;
        LinearLayout callLogLinearLayout;
        TextView chat_date;
        LinearLayout chat_date_linearLayout;

        public CallViewHolder(View itemView) {
            super(itemView);
            tv_call_Log_1 = (TextView) itemView.findViewById(R.id.textView_callLog1);
            tv_call_Log_2 = (TextView) itemView.findViewById(R.id.textView_callLog2);
            callLogLinearLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_calllog);
            chat_date = (TextView) itemView.findViewById(R.id.textView_date);
            chat_date_linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_textView_date);
        }
    }

    /**
     * Holds the views of both text layouts; chat_linearLayout is the bubble whose width
     * onBindViewHolder sets.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        LinearLayout chat_linearLayout;
        LinearLayout chat_date_linearLayout;
        TextView chat_message;
        TextView chat_message_time;
        TextView chat_date;
        ImageView statusImageView;

        public TextViewHolder(View itemView) {
            super(itemView);
            chat_linearLayout = (LinearLayout) itemView.findViewById(R.id.chat_module_text_message_linear_layout_123);
            chat_date_linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_textView_date);
            chat_message = (TextView) itemView.findViewById(R.id.chat_card_message);
            chat_message_time = (TextView) itemView.findViewById(R.id.chat_card_message_time);
            chat_date = (TextView) itemView.findViewById(R.id.textView_date);
            statusImageView = (ImageView) itemView.findViewById(R.id.statusImageView);


        }
    }

    /**
     * Resolves a download URL for an image record off the main thread, then hands it to loadImage.
     * The constructor runs on the calling thread and switches the holder to the progress state at
     * once. The result is 1 when a URL was found and 0 otherwise.
     */
    class BackgroundDownloadImage extends AsyncTask<Void, Integer, Integer> {
        String url;
        ImageViewHolder holder;
        int position;

        BackgroundDownloadImage(int position, ImageViewHolder imageViewHolder) {

            holder = imageViewHolder;
            this.position = position;
            holder.recordImageView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadImageView.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The record's JSON payload holds the image record id, which IDownloadImage turns into
            // a URL together with patientId.
            String recordId = Payloads.getValueFromJson(modelRecordArrayList.get(position).getPayload(), Payloads.IMAGE_RECORD_ID);
            url = iDownloadImage.getUrlFromRecordId(context, patientId, recordId);
            if (url == null) {
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Compares the tag with the record now at this position; if the holder has been
            // recycled or the list has shifted, they differ and the result is ignored.
            if (holder.recordImageView.getTag() != modelRecordArrayList.get(position)) return;
            if (integer == 1) {
                loadImage(url, holder, position);
            } else if (integer == 0) {

                // With no URL, the download button is shown so a tap can retry the lookup with a
                // new task.
                holder.recordImageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadImageView.setVisibility(View.VISIBLE);
                holder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BackgroundDownloadImage backgroundDownloadImage = new BackgroundDownloadImage(position, holder);
                        backgroundDownloadImage.execute();

                    }
                });
            }
        }
    }
}
