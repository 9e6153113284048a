/*
 * Replaces xUtils3's org.xutils.http.RequestParams (not served by Maven Central):
 * the URL, query-string parameters, and body parameters (text or file) of an x.http() request.
 * A body with a file is sent as multipart/form-data, else as form-urlencoded. Null values are left out.
 */
package org.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    final String uri;
    final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
    /** Values are String or File; a name may repeat. */
    final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addQueryStringParameter(String name, String value) {
        if (value != null) {
            queryParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
        }
    }

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
        }
    }

    public void addBodyParameter(String name, File value) {
        if (value != null) {
            bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
        }
    }

    boolean isMultipart() {
        for (Map.Entry<String, Object> param : bodyParams) {
            if (param.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return uri;
    }
}
