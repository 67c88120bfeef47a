// Stand-in for Apache HttpClient's org.apache.http.Header (absent from android-all): only the type is used.
package org.apache.http;

public interface Header {
}
