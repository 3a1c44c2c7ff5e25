/*
 * Static HTTP helpers for the server's /api/tests endpoints. createNewTest builds a JSON object
 * and POSTs it through sendJsonToManagerServer, updateTest PUTs JSON properties for a test id, and
 * uploadFileToManagerServer PUTs one file as multipart. Every request passes through buildContext,
 * which adds optional Basic auth and project headers. Each call builds its own HttpClient and
 * closes it through try-with-resources. The JSON calls return the response body with its double
 * quotes removed.
 */
package com.torlelin.manager.client;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ManagerServerInteractions {

    private final static String apiPath = "/api/tests";

    /**
     * Every exception, IO errors included, is rethrown as a RuntimeException that carries only the
     * message text, not the cause.
     */
    public static void uploadFileToManagerServer(File file, String url, String testId, ManagerFileType fileType, String user, String password, String project) throws IOException {

        url = url.startsWith("http") ? url : "http://" + url;

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            // The enum constant's name ends the path, for example .../file/<testId>/zip.
            HttpPut put = new HttpPut(url + apiPath + "/file/" + testId + "/" + fileType);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody(
                "file",
                file,
                ContentType.create(fileType.getContentType()),
                file.getName()
            );
            HttpEntity entity = builder.build();
            buildContext(put, user, password, project);
            put.setEntity(entity);

            // The response is not read; only exceptions thrown by execute reach the catch.
            httpClient.execute(put);
        } catch (Exception e) {
            throw new RuntimeException("Failure in uploadFileToManagerServer " + e.getMessage());
        }
    }

    public static String updateTest(String testId, Map<?, ?> properties, String url, String user, String password, String project) throws IOException {

        // buildJson turns every value into a string, so numbers and booleans are sent quoted.
        String jsonString = buildJson(properties);
        url = url.startsWith("http") ? url : "http://" + url;
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpPut put = new HttpPut(url + apiPath + "/json/" + testId);
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
            put.setHeader("Accept", "application/json");
            buildContext(put, user, password, project);
            put.setEntity(entity);
            HttpResponse response = httpClient.execute(put);
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Removes every double quote, so a JSON string body "abc" is returned as abc.
            return responseString.replace("\"", "");
        }
    }

    public static String sendJsonToManagerServer(String jsonString, String url, String user, String password, String project) throws IOException {
        url = url.startsWith("http") ? url : "http://" + url;
        // Only the connect timeout is set, to 30 seconds; the wait for a response keeps the client
        // default.
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(30000).build();
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build()) {
            HttpPost post = new HttpPost(url + apiPath + "/json");
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
            post.setHeader("Accept", "application/json");
            buildContext(post, user, password, project);
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            return responseString.replace("\"", "");
        }
    }

    static String getEncodedCredentials(String user, String password) {
        // Basic auth encodes "user:password" in Base64.
        String authStr = user + ":" + password;
        String authEncoded = null;
        // Every Java platform must support UTF-8, so the catch is not expected to run and the
        // result is not null in practice.
        try {
            authEncoded = Base64.encodeBase64String(authStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return authEncoded;
    }

    /**
     * Keys and values both go through String.valueOf, so {count=3} becomes {"count":"3"} and a
     * null value becomes the string "null".
     */
    static String buildJson(Map<?, ?> props) {
        JSONObject json = new JSONObject();
        for (Object key : props.keySet()) {
            json.put(String.valueOf(key), String.valueOf(props.get(key)));
        }
        return json.toString();
    }

    static void buildContext(HttpRequestBase request, String user, String password, String project) {
        // Auth is added only when the user is non-null and non-empty and the password is non-null;
        // an empty password is still sent.
        if (!(user == null || password == null || user.isEmpty())) {
            request.setHeader("Authorization", "Basic " + getEncodedCredentials(user, password));
        }
        // The ReporterProject header is set only for a non-empty project name.
        if (!(project == null || project.isEmpty())) {
            request.setHeader("ReporterProject", project);
        }
    }

    /**
     * The request body is a JSON object whose only field is "name".
     */
    public static String createNewTest(String testName, String url, String user, String password, String project) throws IOException {
        JSONObject json = new JSONObject();
        json.put("name", testName);
        return sendJsonToManagerServer(json.toString(), url, user, password, project);
    }

    public static String createNewTest(Map<?, ?> map, String url, String user, String password, String project) throws IOException {
        String json = buildJson(map);
        return sendJsonToManagerServer(json, url, user, password, project);
    }
}
