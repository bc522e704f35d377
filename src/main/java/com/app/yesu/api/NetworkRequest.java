/*
 * Sends one HTTP request described by a NetworkResponse and writes the outcome back into that same
 * object. The constructor keeps the NetworkResponse, and execute reads its URL and request body,
 * then chooses GET, JSON POST or multipart POST by the method code. For multipart it also reads an
 * image path from responseMessage and a form field name from responseStatus. Whatever body the
 * server returns is gathered by readStream into resultString with success set true, while
 * exceptions set success false and a user-facing dispMessage instead.
 */
package com.app.yesu.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.yesu.Utils.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class NetworkRequest {

    private static final String TAG = NetworkRequest.class.getSimpleName();
    private NetworkResponse response;

    /**
     * Pieces of the multipart framing: a part opens with twoHyphens + boundary + lineEnd, that is
     * --***** and CRLF, and the body ends with --*****-- and CRLF.
     */
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary =  "*****";

    /**
     * Set only by the multipart branch of execute and closed there after the reply has been read.
     */
    DataOutputStream dataOutputStream = null;

    public NetworkRequest(NetworkResponse response) {
        this.response = response;
    }



    /**
     * Decodes with the platform default charset and always closes the stream. A close failure is
     * only printed, but a read failure propagates to execute's catch blocks.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            // readLine drops line terminators, so a reply of {, "a":1 and } on three lines comes
            // back as {"a":1}.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public NetworkResponse getResponse() {
        return response;
    }

    /**
     * Blocks on network I/O on the calling thread, so it must run off Android's main thread. Any
     * code other than 0, 1 or 3 matches no case and goes out as a bodyless request with the
     * connection's default method, GET.
     */
    public void execute(int method, Context context) {

        String buffer = null;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(response.getUrl());
            CommonUtils.logError("URL", response.getUrl());
            try {
                // The request is pretty-printed for the log only when it parses as a JSON object;
                // parse errors are swallowed so logging never stops the call.
                if (response.getRequest() != null) {
                    JSONObject json = new JSONObject(response.getRequest().toString());
                    CommonUtils.logError("Request param", "@" + json.toString(2));
                }

            } catch (Exception e) {
            }

            httpConnection = (HttpURLConnection) url.openConnection();
            // Exceeding either timeout raises SocketTimeoutException, which the first catch turns
            // into the timeout message.
            httpConnection.setReadTimeout(20000 /* milliseconds */);
            httpConnection.setConnectTimeout(15000 /* milliseconds */);
            httpConnection.setRequestProperty("Accept-Language", "en-GB");
            httpConnection.setDoInput(true);
            // Output stays off unless a POST branch enables it, so GET sends no body.
            httpConnection.setDoOutput(false);

            switch (method) {
                case 0:
                    httpConnection.setRequestProperty("Content-Type", "application/json");
                    httpConnection.setRequestMethod("GET");
                    break;

                case 1:
                    httpConnection.setRequestProperty("Content-Type", "application/json");
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoOutput(true);
                    // Getting the output stream opens the connection; the writer is flushed and
                    // closed before the response code is read further down.
                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(response.getRequest());
                    writer.flush();
                    writer.close();
                    os.close();
                    break;

                case 3: // multipart upload of the json body and an optional image file
                    InputStream responseStream = null;
                    // This branch reuses NetworkResponse fields as inputs: responseMessage holds a
                    // local image path and responseStatus names its form field.
                    String filePath = getResponse().getResponseMessage();

                    ByteArrayInputStream clsBAIStream = null;
                    String urlString = getResponse().getRequest();

                    CommonUtils.logError(TAG, "body : " + urlString);
                    CommonUtils.logError(TAG, "File path : " + filePath);


                    if (filePath != null &&  !filePath.trim().equals("") &&  !filePath.trim().equals("null") &&  !filePath.contains("http")) {

                        // The whole image is decoded and re-encoded as lossless PNG in memory, so
                        // the value 90 has no effect. If decodeFile returns null, compress throws
                        // and the generic catch reports failure.
                        Bitmap bm = BitmapFactory.decodeFile(filePath);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 90, baos); //bm is the bitmap object
                        final byte[] b = baos.toByteArray();
                        clsBAIStream = new ByteArrayInputStream(b);
                    }
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);
                    httpConnection.setUseCaches(false);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
                    httpConnection.setRequestProperty("Content-Type", "image/jpeg");
                    httpConnection.setRequestProperty("enctype", "multipart/form-data");

                    httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    // The path also goes out as a header named by responseStatus.
                    if (filePath != null &&  !filePath.trim().equals("") &&  !filePath.trim().equals("null") &&  !filePath.contains("http"))
                        httpConnection.setRequestProperty(response.getResponseStatus(), filePath);
                    // The json header is added only when every character is a tab or printable
                    // ASCII, so a body containing é still travels in the form part but not as a
                    // header.
                    if (urlString != null &&  !urlString.trim().equals("") &&  !urlString.trim().equals("null") &&  urlString.matches("[\\t\\x20-\\x7E]*"))
                        httpConnection.setRequestProperty("json", getResponse().getRequest());

                    dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
                    // Body layout: a boundary, the "json" part, then the closing delimiter, or,
                    // when a file is attached, another boundary and the file part.
                    dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"json\"" + lineEnd + lineEnd);
                    // String.valueOf writes a null body as the text null, so the json part is
                    // always present.
                    dataOutputStream.write(String.valueOf(urlString).getBytes("UTF-8"));
                    dataOutputStream.writeBytes(lineEnd);

                    // With no image this writes the closing --*****-- delimiter; with one it
                    // writes --***** to open the file part.
                    dataOutputStream.writeBytes(twoHyphens + boundary + (clsBAIStream != null ? "" : twoHyphens) + lineEnd);

                    // Same test as the decode above, so this header appears exactly when
                    // clsBAIStream exists.
                    if (filePath != null &&  !filePath.trim().equals("") &&  !filePath.trim().equals("null") &&  !filePath.contains("http")) {
                        CommonUtils.logError("getName", " == " + new File(filePath).getName());
                        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + response.getResponseStatus() + "\";filename=\"" + new File(filePath).getName() + "\"" + lineEnd);
                        dataOutputStream.writeBytes(lineEnd);
                    }

                    if (clsBAIStream != null) {
                        // Copies in chunks of at most 1 MiB, using available as the exact count
                        // left. A 2,500,000-byte PNG goes out as 1,048,576, 1,048,576 and 402,848
                        // bytes, then read hits end of stream and the loop ends.
                        int maxBufferSize = 1024 * 1024;
                        int bytesAvailable = clsBAIStream.available();

                        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        byte[] fileBuffer = new byte[bufferSize];

                        // read file and write it into form...
                        int bytesRead = clsBAIStream.read(fileBuffer, 0, bufferSize);

                        while (bytesRead > 0) {
                            dataOutputStream.write(fileBuffer, 0, bufferSize);
                            bytesAvailable = clsBAIStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = clsBAIStream.read(fileBuffer, 0, bufferSize);
                        }
                        dataOutputStream.writeBytes("\r\n");
                        // When image bytes were streamed, the closing delimiter follows them.
                        dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n");
                    }

                    // getResponseCode sends the body and waits for the reply. The input stream is
                    // used only for 200, and otherwise the error stream.
                    int serverResponseCode = httpConnection.getResponseCode();
                    String serverResponseMessage = httpConnection.getResponseMessage();

                    if (serverResponseCode == 200) // if response code = 200
                        responseStream = httpConnection.getInputStream();
                    else // else get error stream
                    responseStream = httpConnection.getErrorStream();


                    // A null stream leaves buffer null, yet the call is still marked successful
                    // below.
                    if(responseStream!=null) {
                        buffer = readStream(responseStream);
                    }
                    CommonUtils.logError("UploadFile", "HTTP Response is : " + serverResponseMessage+": " + serverResponseCode+": " + buffer);

                    if (clsBAIStream != null)
                        clsBAIStream.close();

                    if (dataOutputStream != null) {
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    }
            }
            // GET, JSON POST and other codes read their reply here. connect has no effect if the
            // POST branch already connected, and later getResponseCode calls return the cached
            // code.
            if (method != 3) {
                httpConnection.connect();
                CommonUtils.logError(TAG, "Res => " + httpConnection.getResponseCode());
                // Integer division maps every 2xx code to 2, so 204 reads the input stream while
                // 404 or 500 reads the error stream.
                if (httpConnection.getResponseCode() / 100 == 2) {
                    buffer = readStream(httpConnection.getInputStream());
                } else {
                    buffer = readStream(httpConnection.getErrorStream());
                }
            }
            CommonUtils.logError(TAG, "Response @ " + buffer);

            // success only means a reply was read, whatever its HTTP status; error bodies land in
            // resultString too, so callers must check the content.
            response.setSuccess(true);
            response.setResultString(buffer);
        } catch (SocketTimeoutException s) {
            // SocketTimeoutException and MalformedURLException extend IOException, so their
            // catches must stay before the IOException one. No failure path sets resultString.
            s.printStackTrace();
            CommonUtils.logError(TAG, "Errro2@" + s.getMessage());
            response.setSuccess(false);
            response.setDispMessage("Time out Exception occured please try again.");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CommonUtils.logError(TAG, "Errro1@" + e.getMessage());
            response.setSuccess(false);
            response.setDispMessage("Something went wrong, please try again later");
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.logError(TAG, "Errro2@" + e.getMessage());
            response.setSuccess(false);
            response.setDispMessage("Problem occured. please try again");
        } catch (Exception e) {
            e.printStackTrace();
            response.setSuccess(false);
            response.setDispMessage("Problem occured. please try again");
            CommonUtils.logError(TAG, "Errro3@" + e.getMessage());
        } finally {
            // Releases the connection whether the call returned normally or threw.
            if (httpConnection != null)
                httpConnection.disconnect();
        }
    }
}
