/*
 * Runs four kinds of HTTP call (a JSON POST, a GET, a file download and a raw file upload), each
 * inside its own AsyncTask. The network work happens off the main thread, and the outcome is
 * handed to an ApiCallback from onPostExecute. Each public method builds a fresh task and executes
 * it at once, so tasks share no state and callers never block. Every path ends in a single string:
 * the response body, a fixed status text, or an error text built from the HTTP status or an
 * exception message. No exception reaches the caller.
 */
package com.garmedor.mov;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RestAPI {

    /**
     * Receives the single string outcome of a call. Success and failure arrive through the same
     * method, so a caller tells them apart only by the content of the string.
     */
    public interface ApiCallback {
        void onResponse(String response);
    }

    /**
     * endpoint must be a complete URL string, because it goes straight to new URL. The method
     * returns immediately, and the callback fires later on the main thread.
     */
    public void post(String endpoint, String jsonPayload, ApiCallback callback) {
        new PostTask(endpoint, jsonPayload, callback).execute();
    }

    public void get(String endpoint, ApiCallback callback) {
        new GetTask(endpoint, callback).execute();
    }

    /**
     * destinationPath is opened with FileOutputStream. An existing file there is overwritten, and
     * a missing parent directory turns into an IOException message passed to the callback.
     */
    public void downloadFile(String endpoint, String destinationPath, ApiCallback callback) {
        new DownloadTask(endpoint, destinationPath, callback).execute();
    }

    /**
     * Sends the file's raw bytes as the POST body. This code sets no Content-Type header for it.
     */
    public void uploadFile(String endpoint, File file, ApiCallback callback) {
        new UploadTask(endpoint, file, callback).execute();
    }


    /**
     * Holds everything in final fields captured at construction, because an AsyncTask instance can
     * run only once and each call creates its own task.
     */
    private static class PostTask extends AsyncTask<Void, Void, String> {
        private final String endpoint;
        private final String jsonPayload;
        private final ApiCallback callback;

        public PostTask(String endpoint, String jsonPayload, ApiCallback callback) {
            this.endpoint = endpoint;
            this.jsonPayload = jsonPayload;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Declared outside the try so the finally block can disconnect even when a failure
            // happens after the connection was opened.
            HttpURLConnection connection = null;
            try {
                URL url = new URL(endpoint);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // HttpURLConnection only allows getOutputStream for writing a request body after
                // setDoOutput(true).
                connection.setDoOutput(true);

                // The try-with-resources block closes the writer and the stream, which finishes
                // the body before getResponseCode waits for the server's reply.
                try (OutputStream os = connection.getOutputStream();
                     BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
                    writer.write(jsonPayload);
                    writer.flush();
                }

                int responseCode = connection.getResponseCode();
                // Only status 200 counts as success. Other 2xx codes fall to the error branch, so
                // a 201 reply yields {'Error':'201'}.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The reader uses the platform default charset, and readLine drops line
                    // terminators. A body of "a\nb" therefore arrives as "ab".
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        return response.toString();
                    }
                } else {
                    // The error text is JSON-like and uses single quotes. For example, a 404 reply
                    // produces {'Error':'404'}.
                    return "{'Error':'" + responseCode + "'}";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } catch (IOException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        /**
         * Called on the main thread, so the callback may update views directly.
         */
        @Override
        protected void onPostExecute(String response) {
            callback.onResponse(response);
        }
    }


    /**
     * Follows the same flow as PostTask, except that no request body is sent.
     */
    private static class GetTask extends AsyncTask<Void, Void, String> {
        private final String endpoint;
        private final ApiCallback callback;

        public GetTask(String endpoint, ApiCallback callback) {
            this.endpoint = endpoint;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(endpoint);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        return response.toString();
                    }
                } else {
                    return "{'Error':'" + responseCode + "'}";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } catch (IOException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            callback.onResponse(response);
        }
    }


    /**
     * Streams the body straight to a file instead of returning it. On success the callback gets
     * the fixed text "Download complete".
     */
    private static class DownloadTask extends AsyncTask<Void, Void, String> {
        private final String endpoint;
        private final String destinationPath;
        private final ApiCallback callback;

        public DownloadTask(String endpoint, String destinationPath, ApiCallback callback) {
            this.endpoint = endpoint;
            this.destinationPath = destinationPath;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(endpoint);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The output file is opened only after a 200 status, so an error reply leaves
                    // any existing file at destinationPath untouched.
                    try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                         FileOutputStream out = new FileOutputStream(destinationPath)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // read returns -1 at end of stream. Only bytesRead bytes are written
                        // because the last chunk may be partial: a 2500-byte body is written as
                        // 1024, 1024 and 452 bytes.
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        return "Download complete";
                    }
                } else {
                    return "{'Error':'" + responseCode + "'}";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } catch (IOException e) {
                e.printStackTrace();
                return "{'Error':'" + e.getMessage() + "'}";
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            callback.onResponse(response);
        }
    }


    /**
     * Uses its own error format: for example "Error: 500" or "IOException: ..." rather than the
     * braced texts of the other tasks. Callers that parse errors must handle both formats.
     */
    private static class UploadTask extends AsyncTask<Void, Void, String> {
        private final String endpoint;
        private final File file;
        private final ApiCallback callback;

        public UploadTask(String endpoint, File file, ApiCallback callback) {
            this.endpoint = endpoint;
            this.file = file;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(endpoint);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // Resources are opened in order, so a missing file throws FileNotFoundException
                // before the connection's output stream is requested. That failure is reported as
                // "IOException: ...".
                try (FileInputStream in = new FileInputStream(file);
                     BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream())) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                }

                // Only called after the upload stream has been closed, so the whole file has been
                // handed to the connection before the reply is awaited.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        return response.toString();
                    }
                } else {
                    return "Error: " + responseCode;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "MalformedURLException: " + e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                return "IOException: " + e.getMessage();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            callback.onResponse(response);
        }
    }
}
