/*
 * Downloads a report from the server into a file on device storage while showing its progress in a
 * foreground notification. onStartCommand copies the intent extras into fields, picks the report
 * kind, file title and type, builds the notification and runs one DownloadTask on a thread pool.
 * The task's doInBackground picks one of five request methods, and each of them passes the
 * response body to downloadFile, which writes the file and reports progress through
 * sendNotification. Back on the main thread, onPostExecute schedules onDownloadComplete when the
 * file size matches, then frees the service for the next queued start. The fields are shared
 * state: onStartCommand writes them, the background thread reads them, and downloadFile sets
 * outputFile and fileSize for onPostExecute to check.
 */
package com.cyrovia.cyrovia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivityRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Download;
import com.cyrovia.cyrovia.model.Parameter;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.util.RoleHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class DownloadService extends Service {
    /**
     * Static and replaced on every start. Progress, failure and completion updates all post
     * through this manager and builder under NOTIFICATION_ID, so each update replaces the same
     * notification instead of adding a new one.
     */
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;
    /**
     * Set by downloadFile, read by onPostExecute and sendIntent, and cleared only in
     * onDownloadComplete.
     */
    private File outputFile;
    /**
     * Read only on the generic branch, where it becomes the id of the request Parameter.
     */
    private int id;
    /**
     * Picks the file extension in downloadFile ("pdf", "xls" or "txt") and the large notification
     * icon.
     */
    private String type;
    /**
     * Used both as the notification title and as the file name without its extension.
     */
    private String title = "Report";
    private static final int NOTIFICATION_ID = 32233;
    private AgentActivityRequest agentRequest;
    private SummaryDetailRequest summaryDetailRequest;
    /**
     * Expected byte count of the current download. downloadFile sets it and onPostExecute compares
     * it with the file length.
     */
    private long fileSize;
    private boolean collectionSummary;
    /**
     * Customer status sent by the collection summary request. 0 selects inactive customers.
     */
    private int active = 0;
    private boolean expenseExcel;
    private String searchExpense;
    private String categorySearch;
    private String fromDate;
    private String toDate;
    // Starts that came while a download was running; each runs once the one before has ended.
    private final ArrayDeque<Intent> waiting = new ArrayDeque<>();
    /**
     * True from just before the task starts until two seconds after it ends. Only the main thread
     * reads or changes it.
     */
    private boolean downloading;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The running download reads the fields set below, so a second start waits its turn.
        if (downloading) {
            waiting.add(intent);
            return START_NOT_STICKY;
        }
        try {
            // Reset so that a size left over from an earlier download is never compared with the
            // new file.
            fileSize = 0;
            agentRequest = (AgentActivityRequest) intent.getSerializableExtra("request");
            summaryDetailRequest = (SummaryDetailRequest) intent.getSerializableExtra("request_summary");
            collectionSummary = intent.getBooleanExtra("collectionSummary", false);
            active = intent.getIntExtra("active", 0);
            expenseExcel = intent.getBooleanExtra("ExpenseExcel", false);

            searchExpense = intent.getStringExtra("searchExpense");
            categorySearch = intent.getStringExtra("categorySearch");
            fromDate = intent.getStringExtra("fromDate");
            toDate = intent.getStringExtra("toDate");

            // Current date and time with dashes and colons removed, so a text like 10:30 becomes
            // 1030. It makes file names differ from one download to the next and keeps colons out
            // of file names.
            String RandomFileName = DateGeneral.getDateTimeFromCal(Calendar.getInstance()).format_date_time_ui().replaceAll("-", "").replaceAll(":", "");

            // The order of these checks must match the one in doInBackground, so that the title
            // and type set here belong to the request that is actually sent.
            if (agentRequest != null) {
                agentRequest.setDownload(1);
                type = "xls";
                title = "Agent Activity " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
            } else if (summaryDetailRequest != null) {
                type = "xls";
                title = "Summary " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
            } else if (collectionSummary) {
                // active 0 means inactive customers; any other value counts as active. The title
                // always starts from "Report".
                if (active == 0){
                    title = "Report of Inactive Customer " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
                }else {
                    title = "Report of Active Customer " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
                }
                type = "xls";
            }else if (expenseExcel) {
                title = "Expense Report " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
                type = "xls";
            } else {
                // On the generic branch a missing "title" extra is joined as the text "null",
                // because Java string concatenation prints null references that way.
                type = intent.getStringExtra("type");
                title = intent.getStringExtra("title");
                id = intent.getIntExtra("id", 0);
                title = title + " " + getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())) + " " + RandomFileName;
            }

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String CHANNEL_ID = "download";
            NotificationChannel channel = null;

            // Notification channels exist only from API 26 (O). Below that the channel stays null,
            // and the same version checks keep it from being used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                channel = new NotificationChannel(CHANNEL_ID,
                        "Cyrovia channel",
                        NotificationManager.IMPORTANCE_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                channel.setDescription("Channel description");

            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(channel);

            Bitmap icon = null;
            // Only "pdf" gets the PDF icon. Every other type, including null, gets the spreadsheet
            // icon.
            if (type != null && type.equals("pdf"))
                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pdf_icon);
            else
                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.excel_icon);

            // The builder starts with a determinate bar at 0 of 100. sendNotification later moves
            // it, and the failure and completion paths remove it.
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText("Downloading File...")
                    .setProgress(100, 0, false)
                    .setColor(ContextCompat.getColor(this, R.color.Primary));

            // From API 34 startForeground needs a service type. This code uses the short-service
            // type, for which the system allows only a limited run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                startForeground(
                        NOTIFICATION_ID, notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            else
                startForeground(
                        NOTIFICATION_ID,
                        notificationBuilder.build());

            // Each start submits a single task, so this queue and the pool limits of 60 core and
            // 80 maximum threads never fill.
            BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);

            ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
            // Set before the task runs, so that a start arriving meanwhile is queued instead of
            // overwriting the fields the task reads.
            downloading = true;
            new DownloadTask().executeOnExecutor(poolExecutor);
            // shutdown refuses new submissions but lets the task already submitted run to its end.
            poolExecutor.shutdown();

        } catch (Exception e) {
            // A failure during setup is only logged. If it happens before downloading is set, the
            // service stays free for the next start.
            Log.d("Exception", e.toString());
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs the chosen request off the main thread. AsyncTask then calls onPostExecute on the main
     * thread.
     */
    class DownloadTask extends AsyncTask<Void, Void, Void> {
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The branch is chosen from the fields set in onStartCommand, checked in the same
            // order.
            if (agentRequest != null)
                initDownload();
            else if (summaryDetailRequest != null)
                initDownloadSummary();
            else if (collectionSummary)
                downloadCollectionCustomer(active);
            else if (expenseExcel)
                downloadExpenseExcel(searchExpense, categorySearch, fromDate, toDate);
            else
                initDownload(id, type);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //Call Download completed function.
            if (outputFile != null) {
                if (outputFile.exists()) {
                    // The completion notice appears only when the file on disk is exactly
                    // fileSize bytes. When the server sends no length, downloadFile sets fileSize
                    // to the bytes written once the copy completes. The 2-second delay runs on the
                    // main thread's Handler.
                    if (outputFile.length() == fileSize)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadComplete();
                            }
                        }, 2000);
                }
            }
            // Posted after the completion notice, which still reads outputFile, so it runs after it.
            new Handler().postDelayed(() -> {
                // The flag is reset before the next intent is taken. onStartCommand checks it
                // first and would otherwise queue that intent again.
                downloading = false;
                Intent next = waiting.poll();
                if (next != null) onStartCommand(next, 0, 0);
            }, 2000);
        }
    }

    /**
     * Fetches the summary detail report. Agents use the v6 media type and the agent endpoint;
     * every other role uses the v5 type and the report endpoint.
     */
    private void initDownloadSummary() {
        Call<ResponseBody> downloadService;
        UserListInterface userListInterface;
        userListInterface = UserListService.createDownloadService(UserListInterface.class, "application/x.cyrovia.v5+json");

        if (SharedPreferencesManager.isRoleAgent()) {
            userListInterface = UserListService.createDownloadService(UserListInterface.class, "application/x.cyrovia.v6+json");
            downloadService = userListInterface.downloadSummaryDetail(summaryDetailRequest, "api/agent/show-summary-detail");
        } else {
            downloadService = userListInterface.downloadSummaryDetail(summaryDetailRequest, "/api/report/detail-dashboard-stats");
        }

        try {
            // A Retrofit Call runs only once, so each clone sends the request anew. The first
            // response only shows that a body arrived and is closed unread; the second body is
            // written to disk. Retrofit gives a null body for unsuccessful HTTP statuses, so then
            // nothing is written and no failure notice is shown.
            ResponseBody probe = downloadService.clone().execute().body();
            if (probe != null) {
                probe.close();
                ResponseBody downloadStatus = downloadService.clone().execute().body();
                if (downloadStatus != null) {
                    downloadFile(downloadStatus);
                }
            }
        } catch (Exception e) {
            // Covers network errors and IO errors from downloadFile. The progress notice becomes a
            // failure notice that opens SplashActivity. Assigning FLAG_AUTO_CANCEL replaces all
            // other flags, and stopForeground(false) keeps the notice visible after the service
            // leaves the foreground.
            Log.d("Exception", e.toString());
            //Send a notification message for download failed...
            notificationBuilder.setContentTitle("DownLoad Failed")
                    .setContentText("Check your internet connection.");
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent);

            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
            stopForeground(false);
        }
    }

    private void initDownload() {
        // Fetches the agent activity report with the v6 media type. Sending and failure handling
        // follow the same probe-then-download pattern as the summary download, except that nothing
        // is logged.
        UserListInterface userListInterface = UserListService.createDownloadService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<ResponseBody> downloadService = userListInterface.downloadActivity(agentRequest);
        try {
            ResponseBody probe = downloadService.clone().execute().body();
            if (probe != null) {
                probe.close();
                ResponseBody downloadStatus = downloadService.clone().execute().body();
                if (downloadStatus != null) {
                    downloadFile(downloadStatus);
                }
            }
        } catch (Exception e) {
            notificationBuilder.setContentTitle("DownLoad Failed")
                    .setContentText("Check your internet connection.");
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent);

            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
            stopForeground(false);
        }
    }

    private void initDownload(int sid, String type) {
        // Generic download: the id and type from the intent go to the server in a Parameter. This
        // request uses the v4 media type.
        UserListInterface userListInterface = UserListService.createDownloadService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Parameter parameter = new Parameter();
        parameter.setId(sid);
        parameter.setType(type);
        Call<ResponseBody> downloadService = userListInterface.downloadXl(parameter);
        try {
            ResponseBody probe = downloadService.clone().execute().body();
            if (probe != null) {
                probe.close();
                ResponseBody downloadStatus = downloadService.clone().execute().body();
                if (downloadStatus != null) {
                    downloadFile(downloadStatus);
                }
            }
        } catch (Exception e) {
            //Send a notification message for download failed...
            notificationBuilder.setContentTitle("DownLoad Failed")
                    .setContentText("Check your internet connection.");
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent);

            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
            stopForeground(false);
        }
    }

    //=====================Collection Summary===========================
    private void downloadCollectionCustomer(int status) {
        // Sends the customer status as the single "status" entry, so 0 asks for inactive
        // customers, using the v8 media type.
        UserListInterface userListInterface = UserListService.createDownloadService(UserListInterface.class, "application/x.cyrovia.v8+json");

        Map<String, Integer> map = new HashMap<>();
        map.put("status", status);

        Call<ResponseBody> downloadService = userListInterface.downloadActiveInactiveCustomer(map);
        try {
            ResponseBody probe = downloadService.clone().execute().body();
            if (probe != null) {
                probe.close();
                ResponseBody downloadStatus = downloadService.clone().execute().body();
                if (downloadStatus != null) {
                    downloadFile(downloadStatus);
                }
            }
        } catch (Exception e) {
            notificationBuilder.setContentTitle("DownLoad Failed")
                    .setContentText("Check your internet connection.");
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent);

            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
            stopForeground(false);
        }
    }

    //=====================Collection Summary===========================

    //=====================Expense Excel===========================
    private void downloadExpenseExcel(String search, String categorySearch, String from, String To) {
        // Search and category go in as given and may be null. The dates are replaced when null, so
        // those two entries never hold null. "excel" set to 1 is sent with every request from this
        // method.
        Map<String, Object> paramsRequest = new HashMap<>();
        paramsRequest.put("search", search);
        paramsRequest.put("category_search", categorySearch);
        paramsRequest.put("excel", 1);

        try {
            paramsRequest.put("from_date", from == null ? "" : from);
            paramsRequest.put("to_date", To == null ? "" : To);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        // Built with createService, unlike the other four downloads, and sent to a fixed path with
        // page=1.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<ResponseBody> downloadService = userListInterface.expenseIndexExcel(paramsRequest, "/api/users/expense/index?page=1");

        try {
            ResponseBody probe = downloadService.clone().execute().body();
            if (probe != null) {
                probe.close();
                ResponseBody downloadStatus = downloadService.clone().execute().body();
                if (downloadStatus != null) {
                    downloadFile(downloadStatus);
                }
            }
        } catch (Exception e) {
            notificationBuilder.setContentTitle("DownLoad Failed")
                    .setContentText("Check your internet connection.");
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(intent);

            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);
            stopForeground(false);
        }
    }
    //=====================Expense Excel===========================

    private void downloadFile(ResponseBody body) throws IOException {
        int count;
        byte data[] = new byte[4096];
        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        // contentLength is -1 when the length is unknown; it is then replaced by the bytes
        // written once the copy completes. It is also the value onPostExecute compares against
        // the file length.
        fileSize = body.contentLength();
        // A local copy, so the file name uses the title as it is when the copy starts.
        String title = this.title;
        InputStream input = new BufferedInputStream(body.byteStream(), 1024 * 8);

        //App-specific directory on Android 11 and above, public Documents directory below...
        File pdfFile;
        // From API 30 (R) the file goes into the app's own external files folder. On older
        // versions it goes into the shared Documents folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            pdfFile = getExternalFilesDir(null);
        else
            pdfFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        if (pdfFile != null) {
            File folder = new File(pdfFile.getAbsolutePath());
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Only pdf, xls and txt choose a file. The fixed report kinds always set xls; the
            // generic branch passes the intent's type through.
            if (type.equals("pdf")) outputFile = new File(folder, title + ".pdf");
            else if (type.equals("xls")) outputFile = new File(folder, title + ".xlsx");
            else if (type.equals("txt")) outputFile = new File(folder, title + ".txt");

            // An existing file of the same name is not a problem, because FileOutputStream
            // truncates it before writing.
            if (!outputFile.exists()) {
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }
            }

            OutputStream output = new FileOutputStream(outputFile);
            total = 0;

            try {
            while ((count = input.read(data)) != -1) {
                total += count;
                //publishing the progress....
                int totalFileSizeKb = (int) (fileSize / (Math.pow(1024, 1)));
                double totalFileSizeMb = (Math.round(total / (Math.pow(1024, 2))));
                int progress = fileSize < 0 ? 0 : (int) ((total * 100) / fileSize);
                long currentTime = System.currentTimeMillis() - startTime;
                Download download = new Download();
                download.setTotalFileSize(totalFileSizeKb);

                // The thresholds grow by one second each time: 1000, 2000, 3000 ms. A slow read
                // that skips several thresholds is followed by one update per chunk until
                // timeCount catches up.
                if (currentTime > 1000 * timeCount) {
                    // The MB figure is stored in the Download object, but sendNotification shows
                    // only the progress and the total in KB.
                    download.setCurrentFileSize((int) totalFileSizeMb);
                    download.setProgress(progress);
                    sendNotification(download, totalFileSizeKb);
                    timeCount++;
                }
                output.write(data, 0, count);
            }
            output.flush();
            // Only an unknown length is replaced. A known length stays as the server stated, so a
            // short body leaves file length and fileSize unequal and no completion notice appears.
            if (fileSize < 0) fileSize = total;
            } finally {
                // Both streams close whether the loop ends normally or throws.
                output.close();
                input.close();
            }
        }
    }

    /**
     * Example text: progress 50 and a 2560 KB file give "Downloading file 50% of 2560 KB".
     */
    public void sendNotification(Download download, int fullFileSizeKb) {
        // Assigning FLAG_ONLY_ALERT_ONCE replaces every flag the builder set, and it keeps each
        // update from sounding or vibrating again.
        notificationBuilder.setProgress(100, download.getProgress(), false);
        notificationBuilder.setContentText("Downloading file " + download.getProgress() + "% of " + fullFileSizeKb + " KB");
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Builds a view intent with a FileProvider content URI for outputFile. The authority must
     * match a provider declared for the app, or getUriForFile throws. When outputFile is null the
     * intent has no data.
     */
    private Intent sendIntent() {
        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        if (outputFile != null) {
            Log.d("outputFile", outputFile.getAbsolutePath());
            intent2.setData(FileProvider.getUriForFile(this, "com.mydomain.fileprovider", outputFile));
        }
        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent2;
    }

    /**
     * Runs on the main thread from the Handler posted in onPostExecute. It turns the progress
     * notice into a tappable "File Downloaded" notice that opens the file.
     */
    private void onDownloadComplete() {
        //Change notification after the download completed
        this.fileSize = 0;
        try {
            Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        // sendIntent reads outputFile, so this call must come before outputFile is cleared below.
        PendingIntent intent = PendingIntent.getActivity(this, 0, sendIntent(), PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.Primary));
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationBuilder.setOngoing(false);
        // Clearing outputFile means a later failed download cannot pass the onPostExecute check
        // with this file.
        outputFile = null;

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Passing false leaves the completed notice on screen after the service leaves the
        // foreground.
        stopForeground(false);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, only the notification is cancelled. A running download
        // is not stopped here.
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    private int getNotificationIcon() {
        return R.drawable.ic_notification;
    }
}
