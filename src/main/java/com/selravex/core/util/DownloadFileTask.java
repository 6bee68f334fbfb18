/*
 * Downloads one URL on a background thread into a new file in the app's external cache directory
 * while a cancelable progress dialog is shown, then hands the file path to the subclass or shows
 * an error toast. An anonymous DownloadFileHelper is wired back to the task: its cancellation
 * check reads the task's own cancelled flag, and its progress callback goes through
 * publishProgress. Dismissing the dialog cancels the task, so a run goes through onPreExecute and
 * then onPostExecute or onCancelled. Static helpers map a URL suffix to an extension, map an
 * extension to a MIME type, and open a downloaded file through an app chooser.
 */
package com.selravex.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selravex.core.R;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.messages.CustomUserReview;
import com.selravex.core.model.OPDSEntry;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class DownloadFileTask extends AsyncTask<Void, Integer, String>
{
    /**
     * Kept until onPostExecute or onCancelled sets it to null, so the callbacks that run before
     * that point can still show toasts.
     */
    private Context context;
    private final DownloadFileHelper downloadFileHelper;
    private final ProgressDialog progressDialog;

    public DownloadFileTask(Context context, String url, String fileExtension)
    {
        super();

        this.context = context;
        // The target name is a random UUID plus the given extension, such as <uuid>.pdf for
        // extension pdf, so repeated downloads of the same URL do not collide. The two overrides
        // are how the helper sees cancellation and reports progress.
        this.downloadFileHelper = new DownloadFileHelper(url, context.getExternalCacheDir().getAbsolutePath(), UUID.randomUUID().toString()+"."+fileExtension)
        {
            @Override
            public boolean isCancelled()
            {
                return DownloadFileTask.this.isCancelled();
            }

            @Override
            protected void onPublishProgress(int percent)
            {
                publishProgress(percent);
            }
        };
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.download_progress_dialog_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back press or an outside touch dismisses the dialog, and the dismiss listener below
        // turns that into a task cancellation.
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Passing true lets AsyncTask interrupt the worker thread. onPostExecute dismisses
                // the dialog as well, but cancelling an AsyncTask that has already finished has no
                // effect.
                cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(Void... params)
    {
        // Stays null both on success and when the helper throws DownloadCancelledException. A task
        // whose cancel was called gets onCancelled instead of onPostExecute, so that null is not
        // treated as success.
        String error = null;
        try
        {
            error = downloadFileHelper.downloadFile(context);
        }
        catch (DownloadFileHelper.DownloadCancelledException e)
        {
            e.printStackTrace();
        }

        return error;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // values[0] is the percent sent by the helper's onPublishProgress. The first update turns
        // the dialog into a determinate bar with a 0–100 range.
        super.onProgressUpdate(values);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String error)
    {
        super.onPostExecute(error);
        // Any non-null string from the helper counts as a failure. Its text is not shown; the
        // generic download error is shown instead.
        if (error != null)
        {
            onError(context.getString(R.string.generic_download_error));
        }
        else
        {
            onDownloadFinished(downloadFileHelper.getFilePath());
        }

        // The context is cleared only after both callbacks have run, because the default onError
        // toast and any onDownloadFinished implementation may still need it.
        progressDialog.dismiss();
        context = null;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // The context is still set here because onPostExecute, which clears it, is not called for
        // a cancelled task.
        Utils.showToast(context, context.getString(R.string.download_progress_dialog_cancelled), true);
        context = null;
    }

    /**
     * Invoked after all data transfer is completed, when 'result' is null
     */
    public abstract void onDownloadFinished(String destinationPath);

    /**
     * Invoked when the transfer has an error, 'error' is the error message
     */
    public void onError(String error)
    {
        // The default reporting is a toast. In this class it is called only from onPostExecute,
        // before the context is cleared.
        Utils.showToast(context, error, true);
    }

    /**
     * Compares the URL, lowercased in Locale.US, against a fixed list of ebook suffixes, so letter
     * case and the device locale do not matter: .../Book.EPB gives epub. Only the very end of the
     * string is checked, so a URL with a query such as book.pdf?id=1 gives null, as do an unknown
     * suffix and a null URL.
     */
    public static String getBookPathExtensionFromURL(String url)
    {
        String extension = null;
        if (url != null)
        {
            String loweredUrl = url.toLowerCase(Locale.US);
            if (loweredUrl.endsWith(".epub"))
            {
                extension = "epub";
            }
            else if (loweredUrl.endsWith(".epb"))
            {
                extension = "epub";
            }
            else if (loweredUrl.endsWith(".pdf"))
            {
                extension = "pdf";
            }
            else if (loweredUrl.endsWith(".txt"))
            {
                extension = "txt";
            }
            else if (loweredUrl.endsWith(".prc"))
            {
                extension = "prc";
            }
            else if (loweredUrl.endsWith(".mobi"))
            {
                extension = "mobi";
            }
            else if (loweredUrl.endsWith(".azw"))
            {
                extension = "azw";
            }
            else if (loweredUrl.endsWith(".kf8"))
            {
                extension = "kf8";
            }
            else if (loweredUrl.endsWith(".fb2"))
            {
                extension = "fb2";
            }
            else if (loweredUrl.endsWith(".lit"))
            {
                extension = "lit";
            }
            else if (loweredUrl.endsWith(".djvu"))
            {
                extension = "djvu";
            }
            else if (loweredUrl.endsWith(".djv"))
            {
                extension = "djv";
            }
            else if (loweredUrl.endsWith(".cbr"))
            {
                extension = "cbr";
            }
            else if (loweredUrl.endsWith(".cbz"))
            {
                extension = "cbz";
            }
            else if (loweredUrl.endsWith(".pdb"))
            {
                extension = "pdb";
            }
            else if (loweredUrl.endsWith(".ibooks"))
            {
                extension = "ibooks";
            }
            else if (loweredUrl.endsWith(".ps"))
            {
                extension = "ps";
            }
            else if (loweredUrl.endsWith(".pdg"))
            {
                extension = "pdg";
            }
        }
        return extension;
    }

    /**
     * Exact, case-insensitive lookup that pairs with getBookPathExtensionFromURL and also accepts
     * epb. Several formats fall back to application/octet-stream. Unknown or null extensions give
     * null, which openDownloadedFile passes on to the intent unchanged.
     */
    public static String getMimeTypeForExtension(String extension)
    {
        String mimeType = null;
        if (extension != null)
        {
            String loweredExtension = extension.toLowerCase(Locale.US);
            if (loweredExtension.equals("epub"))
            {
                mimeType = "application/epub+zip";
            }
            else if (loweredExtension.equals("epb"))
            {
                mimeType = "application/epub+zip";
            }
            else if (loweredExtension.equals("pdf"))
            {
                mimeType = "application/pdf";
            }
            else if (loweredExtension.equals("txt"))
            {
                mimeType = "text/plain";
            }
            else if (loweredExtension.equals("prc"))
            {
                mimeType = "application/x-mobipocket";
            }
            else if (loweredExtension.equals("mobi"))
            {
                mimeType = "application/x-mobipocket";
            }
            else if (loweredExtension.equals("azw"))
            {
                mimeType = "application/octet-stream";
            }
            else if (loweredExtension.equals("kf8"))
            {
                mimeType = "application/octet-stream";
            }
            else if (loweredExtension.equals("fb2"))
            {
                mimeType = "text/xml";
            }
            else if (loweredExtension.equals("lit"))
            {
                mimeType = "application/x-ms-reader";
            }
            else if (loweredExtension.equals("djvu"))
            {
                mimeType = "image/vnd.djvu";
            }
            else if (loweredExtension.equals("djv"))
            {
                mimeType = "image/vnd.djvu";
            }
            else if (loweredExtension.equals("cbr"))
            {
                mimeType = "application/x-cdisplay";
            }
            else if (loweredExtension.equals("cbz"))
            {
                mimeType = "application/x-cdisplay";
            }
            else if (loweredExtension.equals("pdb"))
            {
                mimeType = "chemical/x-pdb";
            }
            else if (loweredExtension.equals("ibooks"))
            {
                mimeType = "application/octet-stream";
            }
            else if (loweredExtension.equals("ps"))
            {
                mimeType = "application/postscript";
            }
            else if (loweredExtension.equals("pdg"))
            {
                mimeType = "application/octet-stream";
            }
        }
        return mimeType;
    }

    /**
     * Does nothing for a null or empty path. Otherwise it asks the package manager which
     * activities can view the file with the given type. If there are none, or if building, logging
     * or launching throws any exception, the cannot-open alert is shown instead.
     */
    public static void openDownloadedFile(Context context, OPDSEntry entry, String downloadedFilePath, String mimeType)
    {
        if (!TextUtils.isEmpty(downloadedFilePath))
        {
            try
            {
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(Uri.fromFile(new File(downloadedFilePath)), mimeType);
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(openIntent, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe)
                {
                    // The event names the handling package only when exactly one app can open the
                    // file. When there are several, the user's pick in the chooser is not known
                    // here, so null is sent.
                    if (activities.size() == 1)
                    {
                        EventFirebaseUtils.sendUserOpenBookMessageLog(context, entry, activities.get(0).activityInfo.packageName);
                    }
                    else
                    {
                        EventFirebaseUtils.sendUserOpenBookMessageLog(context, entry, null);
                    }

                    context.startActivity(Intent.createChooser(openIntent, "Select application"));

                    // Counted as soon as the chooser is launched, whatever the user then picks and
                    // even if they dismiss it.
                    CustomUserReview.incrementNumberOfFinishedBooks(context);
                }
                else
                {
                    Utils.showAlertDialog(context, R.string.book_fragment_cannot_open_title, R.string.book_fragment_cannot_open_text, null);
                }

            }
            catch (Exception e)
            {
                Utils.showAlertDialog(context, R.string.book_fragment_cannot_open_title, R.string.book_fragment_cannot_open_text, null);
                e.printStackTrace();
            }
        }
    }

}
