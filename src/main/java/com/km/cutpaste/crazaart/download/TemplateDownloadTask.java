/*
 * Downloads a template's zip archive on a background thread into the external cache folder
 * crazzart_templates, extracts it there, and reports the outcome on the main thread. The
 * template's state becomes DOWNLOADING in onPreExecute and doInBackground, and COMPLETE only after
 * the whole archive is extracted. Percentages travel through publishProgress to updateProgress,
 * which drives the progress bar and button that the adapter attached to the Template.
 * onPostExecute calls the TemplateView's display with a refreshed template on success, or clear on
 * any failure. Static helpers build the archive, extraction-folder and root paths under the same
 * cache folder.
 */
package com.km.cutpaste.crazaart.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.callback.TemplateView;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final static String logTag = TemplateDownloadTask.class.getSimpleName();

    private final TemplateView callback;
    private final Template template;
    private String downloadUrl;
    private File targetFile;
    private Context context;
    /**
     * Byte count of the latest read; -1 ends the copy loop.
     */
    private int bytesRead;


    @Override
    protected Boolean doInBackground(Void... arg0) {

        template.setDownloadState(Template.DownloadStatus.DOWNLOADING);
        try {

            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();

            // download the file
            try (InputStream input = new BufferedInputStream(connection.getInputStream(),
                    8192);
                 // Output stream
                 OutputStream output = new FileOutputStream(targetFile)) {

            byte data[] = new byte[1024];

            long total = 0;

            while ((bytesRead = input.read(data)) != -1) {
                total += bytesRead;
                // total is a long, so total * 100 cannot overflow on large files. For example, a
                // 2048-byte file reads as 50 after the first 1024 bytes and 100 after the second.
                publishProgress((int) ((total * 100) / lengthOfFile));
                output.write(data, 0, bytesRead);
            }

            output.flush();

            // closing streams
            output.close();
            input.close();
            }

            // Extracts into crazzart_templates itself, not into a folder named after the archive.
            // Unzip errors fail the task, so the download is not marked COMPLETE.
            unzip(targetFile, targetFile.getParentFile());

            template.setDownloadState(Template.DownloadStatus.COMPLETE);

            return true;


        } catch (Exception ex) {
            Log.v(logTag, "Error on FileDownloadTask ", ex);
           Crashlytics.logException(ex);
        }
        // Any exception ends here with false, including the RuntimeException that unzip throws;
        // onPostExecute then calls clear.
        return false;
    }

    private void unzip(File sourceFile, File targetDir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceFile))) {
            // Entry names are added to this prefix, so "img/a.png" lands at
            // crazzart_templates/img/a.png.
            String filename=targetDir.getPath()+File.separatorChar;
            byte[] buffer = new byte[1024 * 4];
            int read;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {


                if (ze.isDirectory()){

                    File fmd = new File(filename, ze.getName());
                    // isInsideDir skips any entry whose resolved path leaves the target folder.
                    // "a/b" stays inside and is created; "../b" resolves outside and is ignored.
                    if (!isInsideDir(targetDir, fmd)) {
                        continue;
                    }
                    if (!fmd.exists()) {
                        fmd.mkdirs();
                    }

                    Log.e("zip entry dir",""+ze.getName());
                }else{
                    File targetFile=new File(filename+ze.getName());
                    if (!isInsideDir(targetDir, targetFile)) {
                        continue;
                    }

                    // Archives may list files without separate directory entries, so the parent
                    // folder is created on demand.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }


                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                    // Reads until the end of the current entry only; the next getNextEntry moves
                    // on to the following one.
                    while ((read = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }

                    Log.e("zip entry file",""+ze.getName());
                    fos.close();
                    }
                }


            }


            zis.close();
        } catch (Exception ex) {
            Log.v(logTag, "Error on unzip", ex);
            Crashlytics.logException(ex);
            // A partly extracted template would count as installed, so its folder goes.
            deleteRecursive(getUnzipDir(context, downloadUrl));
            // Rethrown so doInBackground stops before marking the template COMPLETE.
            throw new RuntimeException(ex);
        }


    }

    /**
     * Deletes depth-first, because File.delete cannot remove a folder that still has children. A
     * missing path gives null children and only the final delete is attempted.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator means a sibling such as "templates2" does not count as inside
        // "templates", and neither does the folder itself.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Only the last path segment of the URL is kept: ".../pack.zip" becomes
     * crazzart_templates/pack.zip.
     */
    public static File getTemplateFile(Context context, String fileName) {
        File targetFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "crazzart_templates", new File(fileName).getName());

        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        return targetFile;
    }

    /**
     * Strips ".zip" from the archive name, so ".../pack.zip" maps to crazzart_templates/pack;
     * replace removes every occurrence, not only a suffix.
     */
    public  static  File getUnzipDir(Context context,String filename){
        File unzipFolder = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "crazzart_templates", new File(filename).getName());

        unzipFolder = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "crazzart_templates", unzipFolder.getName().replace(".zip",""));

        if (!unzipFolder.getParentFile().exists()) {
            unzipFolder.getParentFile().mkdirs();
        }
        return unzipFolder;

    }

    /**
     * Only the parent, the external cache folder, is created here; crazzart_templates itself is
     * left as it is.
     */
    public static File getTemplatesRoot(Context context){
        File targetFile = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "crazzart_templates");

        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        return targetFile;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so the callback may touch views;
        // TemplateJsonLoader.refreshTemplate builds the template passed to display.
        if (result == true) {
            template.setDownloadState(Template.DownloadStatus.COMPLETE);
            callback.display(TemplateJsonLoader.refreshTemplate(context, template));
        } else
        {
            callback.clear();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public TemplateDownloadTask(Template template, Context context, String url, TemplateView callback) {
        this.template = template;
        this.context = context;
        this.downloadUrl = url;
        // The archive path is fixed when the task is built, before any download starts.
        targetFile = getTemplateFile(this.context, url);
        this.callback = callback;

    }

    @Override
    protected void onPreExecute() {
        template.setDownloadState(Template.DownloadStatus.DOWNLOADING);

    }

    /**
     * values[0] is the percentage from doInBackground. The preview is hidden only when a bar is
     * attached; the adapter sets both together in bindItem.
     */
    protected void updateProgress(Integer... values) {
        template.setProgress(values[0]);

        ProgressBar pbar = template.getProgressBar();
        AppCompatImageView preview = template.getPreviewView();
        if (pbar != null) {
            pbar.setProgress(template.getProgress());
            preview.setVisibility(View.GONE);
            pbar.invalidate();
        }
    }
}
