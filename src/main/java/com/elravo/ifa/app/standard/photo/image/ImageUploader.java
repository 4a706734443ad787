/*
 * Uploads one image as a multipart/form-data POST to a signed URL and returns the server's
 * response text. uploadImage wraps biz_type and the file name into the map and list that
 * postMultipart expects. postMultipart signs the request through RequestSigner, writes the text
 * fields, then each file found under PhotoUtils.tempDir, then the closing boundary. It reads the
 * body only on HTTP 200. A Timer armed after the body is written disconnects the connection when
 * the read timeout elapses. Exceptions are logged, and the string "error" is returned in place of
 * a response.
 */
package com.elravo.ifa.app.standard.photo.image;

import android.util.Log;

import com.elravo.king.framework.util.RequestSigner;
import com.elravo.king.framework.util.UserAgent;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;

public class ImageUploader {
    //文件上传异步超时方式1

    private TimerTask timeoutTask;
    /**
     * Reassigned by every postMultipart call and read by that call's timeout task when it fires,
     * so each instance should run only one upload at a time.
     */
    public Timer timeoutTimer;

    /**
     * 上传照片。
     */

    public String uploadImage(String biz_type, String imageFile, String HTTP_POST_ADDRESS, String params)
    {
        IOException exception = null;
        // biz_type is the only text field sent. imageFile is a name relative to
        // PhotoUtils.tempDir, because postMultipart adds that prefix.
        Map<String, String> textParams = new HashMap<String, String>();
        textParams.put("biz_type", biz_type);
        List<String> fileList = new ArrayList<String>();
        fileList.add(imageFile);

        // Stays "error" unless postMultipart returns normally. postMultipart also returns "error"
        // on failure or a non-200 status, so these cases look the same to the caller.
        String myResponse = "error";
        try
        {
            String url = HTTP_POST_ADDRESS;

            // 发送请求
            myResponse = postMultipart(url, fileList, textParams, params);

            if (exception != null)
            {
                throw exception;
            }
        }
        catch (IOException e)
        {
            Log.e("UploadImage", e.toString());

            e.printStackTrace();
        }

        return (myResponse);
    }

    public String postMultipart(String url, List<String> imageFiles,
                                Map<String, String> textParams, String signInput)
    {
        // Each part starts with PREFIX+BOUNDARY, and the closing line adds PREFIX again. The
        // Content-Type header carries BOUNDARY without the leading dashes, as the multipart format
        // requires.
        String PREFIX = "--", LINE_END = "\r\n", BOUNDARY = "--------------**************";
        String errorResponse = "error";

        try
        {
            // The signer's t, sign and sid values are sent twice, as kgw_ query parameters and as
            // X-KGW headers. agent is sent only as a header.
            Map<String, String> params = RequestSigner.buildSignedParams(signInput);

            String sessionParams = "?kgw_t=" + params.get("t") + "&kgw_sign="
                    + params.get("sign") + "&kgw_sid=" + params.get("sid");

            URL image = new URL(url + sessionParams);

            final HttpURLConnection connection = (HttpURLConnection) image.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // 10 s to connect and 60 s to read. The same 60 s also sets the delay of the
            // disconnect timer below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "Multipart/form-data" + ";boundary=" + BOUNDARY);
            connection.setRequestProperty("X-KGW-SID", params.get("sid"));
            connection.setRequestProperty("X-KGW-T", params.get("t"));
            connection.setRequestProperty("X-KGW-SIGN", params.get("sign"));
            connection.setRequestProperty("X-KGW-AGENT", params.get("agent"));

            connection.setRequestProperty("User-Agent", UserAgent.getUserAgent());

            StringBuilder sb = new StringBuilder();

            // Each text field becomes one part: a boundary line, a Content-Disposition header, a
            // blank line, the value and a CRLF. For example, biz_type=avatar is written as
            // --BOUNDARY, then name="biz_type", then an empty line, then avatar.
            for (Map.Entry<String, String> entry : textParams.entrySet())
            {
                sb.append(PREFIX);

                sb.append(BOUNDARY);

                sb.append(LINE_END);

                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINE_END + LINE_END);

                sb.append(entry.getValue());

                sb.append(LINE_END);
            }

            DataOutputStream outStream = new DataOutputStream(
                    connection.getOutputStream());
            try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outStream.write(sb.toString().getBytes());

            for (String file : imageFiles)
            {
                // Names are resolved under PhotoUtils.tempDir, and missing files are skipped
                // without notice. A request in which no file exists still sends the text fields
                // and the closing boundary.
                String picFile = PhotoUtils.tempDir + file;
                Log.e("图片路径",picFile);
                if (!new File(picFile).exists()) {
                    continue;
                }

                // The whole file is held in memory before any of it is written.
                byte[] imageContent = readFileBytes(picFile);
                StringBuilder sb1 = new StringBuilder();

                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);

                // Every file goes out under the field name "file", with its bare name as the
                // filename, and is declared as image/jpg whatever its real type.
                sb1.append("Content-Disposition: form-data;name=\"" + "file"
                        + "\";filename=\"" + file + "\"\r\n");

                sb1.append("Content-Type: image/jpg\r\n\r\n");
                try {
                    outStream.write(sb1.toString().getBytes());
                    outStream.write(imageContent, 0, imageContent.length);
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the upload is abandoned.
                    System.gc();
                    throw new IOException(e.toString());
                }

                outStream.write(LINE_END.getBytes());
            }

            // 请求结束标志
            String endParams = PREFIX + BOUNDARY + PREFIX + LINE_END;
            outStream.write(endParams.getBytes());
            outStream.flush();
            outStream.close();
            } catch (IOException e) {
                // On a write failure, the stream is closed and the connection dropped before the
                // exception is rethrown, so the outer catch only has to log.
                try {
                    outStream.close();
                } finally {
                    connection.disconnect();
                }
                throw e;
            }


            //文件上传异步超时方式1
            timeoutTimer = new Timer();
            // Each call creates a new Timer and with it a new background thread. cancel() ends
            // that thread, either from the task itself or after the response has been read.
            timeoutTask = new TimerTask() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    connection.disconnect();
                    timeoutTimer.cancel();
                }
            };

            // Fires once the read timeout has passed after the body is sent and disconnects.
            // It is cancelled once the response has been read.
            timeoutTimer.schedule(timeoutTask, connection.getReadTimeout());

            // 获取响应状态码
            int code = connection.getResponseCode();

            InputStream result = null;
            StringBuffer sb2;
            // Only 200 reads a body. The body is decoded as UTF-8.
            if (code == 200)
            {
                // 读取响应
                result = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(result, "UTF-8");
                sb2 = new StringBuffer();
                int ss;
                // InputStreamReader.read returns one UTF-16 unit at a time, so appending each one
                // as a char rebuilds multi-unit characters correctly.
                while ((ss = reader.read()) != -1)
                {
                    sb2.append((char) ss);
                }
                // Trimmed so that surrounding whitespace and trailing newlines from the server do
                // not reach the caller.
                errorResponse = sb2.toString().trim();
            }

            // The timer is stopped before disconnecting so that its thread does not outlive a
            // request that finished normally.
            timeoutTimer.cancel();

            // 关闭连接
            connection.disconnect();

        } catch (ConnectTimeoutException e) {
            // All three catches only log, so the method returns whatever errorResponse holds:
            // "error", unless the 200 body had already been read.
            Log.e("UploadImage>>请求地址超时", e.toString());
        } catch (SocketTimeoutException e) {
            Log.e("UploadImage>>服务器返回超时超时", e.toString());
        } catch (Exception e) {
            Log.e("UploadImage>>发生异常", e.toString());
        }

        return errorResponse;
    }

    /**
     * 读取照片流
     *
     * @return 返回byte数组结果
     */
    public byte[] readFileBytes(String fileName)
            throws IOException
    {
        // The buffer is sized from available(), and the read is accepted only if a single read()
        // call fills it exactly. Any shortfall throws an IOException.
        byte[] buffer = null;
        FileInputStream fis = new FileInputStream(fileName);
        BufferedInputStream bis = new BufferedInputStream(fis);

        int count = bis.available();

        buffer = new byte[count];

        int readNum = bis.read(buffer);
        if (readNum != count)
        {
            throw new IOException("readFileImage>>>EXCEPTION");
        }

        bis.close();

        return buffer;
    }
}
