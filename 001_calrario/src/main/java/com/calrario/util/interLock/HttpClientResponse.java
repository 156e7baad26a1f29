package com.calrario.util.interLock;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.lang.StringUtils;

/**
 * Result of one request. When status is 0 and error is set, the request never received a response.
 */
public class HttpClientResponse implements Serializable {

	private static final long serialVersionUID = -9188657903511815704L;
	/**
	 * Set only on a 200 response, otherwise left null.
	 */
	Cookie[] _cookies;
	String _result = null;
	String _error = null;
	int _status;
	
	/**
	 * May be -1 when the server sent no Content-Length.
	 */
	long _contentLength;
	
	File _file;
	

	/**
	 * Status 0 means no HTTP response was recorded.
	 */
	public HttpClientResponse() {
		
		_result = null;
		_error = null;
		_status = 0;
		_contentLength=0;
	}
	
	/**
	 * @return the contentLength
	 */
	public long getContentLength() {
		return _contentLength;
	}

	/**
	 * @param contentLength the contentLength to set
	 */
	public void setContentLength(long contentLength) {
		this._contentLength = contentLength;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return _status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this._status = status;
	}
	/**
	 * @return the cookies
	 */
	public Cookie[] getCookies() {
		return _cookies;
	}
	/**
	 * @param cookies the cookies to set
	 */
	public void setCookies(Cookie[] cookies) {
		this._cookies = cookies;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this._result = result;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return _result;
	}
	/**
	 * @return the error
	 */
	public String getError() {
		return _error;
	}
	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this._error = error;
	}
	
    public File getFile() {
		return _file;
	}

	public void setFile(File file) {
		this._file = file;
	}

	/*
     * Returns true if the request resulted in Error
     */
    public boolean isError() {
        return StringUtils.isNotEmpty(_error);
    }
    
	@Override
	public String toString() {
		return new StringBuilder("HttpClientResponse [")
					   .append("_result=").append(_result)
					   .append(", _error=") .append(_error)
					   .append(", _status=").append(_status)
					   .append(", _contentLength=").append(_contentLength)
					   .append("]").toString();
	}
	
	/**
	 * Throws NullPointerException when no cookies were set, for example after a non-200 response.
	 * Cookie values are written out as-is.
	 */
	public String toStringCookies() {
		
		StringBuffer sb = new StringBuffer("");
		for(int i=0;i<_cookies.length;i++){ 
			Cookie cookie = _cookies[i];
			
			sb.append("[ Domain: ");
			sb.append(cookie.getDomain());
			sb.append(", Cookie: ");
			sb.append(cookie.getName());
			sb.append(", Value: ");
			sb.append(cookie.getValue());
			sb.append(", IsPersistent?: ");
			sb.append(cookie.isPersistent());
			sb.append(", Expiry Date: ");
			sb.append(cookie.getExpiryDate());
			sb.append(", Comment: ");
			sb.append(cookie.getComment());
			sb.append(" ] ");
		}
	
		return sb.toString();
	}
}
