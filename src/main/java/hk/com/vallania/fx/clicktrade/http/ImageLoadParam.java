/*
 * Carries one image request's URI and its results (bitmap, status code and error) through the
 * HttpRequestData interface, so HttpStatus can judge the download like any other request.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * HttpRequestData for an image download. Only bitmap, uri, status code and error carry state, and the
 * remaining request fields return fixed values.
 */
public class ImageLoadParam implements HttpRequestData
{
  private Bitmap bitmap;
  /**
   * Stays -1 until setRetryLimit stores a code. getRetryCount returns it, and HttpStatus reads
   * that value as the HTTP status, so 200 or 503 counts as accepted.
   */
  private int httpStatusCode = -1;
  private ErrorType failType = ErrorType.NONE;
  private String uri;

  @Override
  public String getBody()
  {
    return "";
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  @Override
  public String getHost()
  {
    // Returns "0" once a bitmap is set, so HttpStatus.hasZeroStatus is true exactly when the image
    // has loaded. Otherwise it returns "NO_STATUS".
    String str = "0";
    if (bitmap == null)
      str = "NO_STATUS";
    return str;
  }

  @Override
  public ErrorType getError()
  {
    return failType;
  }

  @Override
  public Map<String, String> getParams()
  {
    return null;
  }

  @Override
  public String getPath()
  {
    return "";
  }

  @Override
  public String getResponse()
  {
    return "";
  }

  @Override
  public int getRetryCount()
  {
    return httpStatusCode;
  }

  @Override
  public int getRetryLimit()
  {
    return 0;
  }

  @Override
  public String getServiceName()
  {
    return "";
  }

  @Override
  public Session getSession()
  {
    return null;
  }

  public String getUri()
  {
    return uri;
  }

  @Override
  public String getUserAgent()
  {
    return "";
  }

  @Override
  public boolean isRetryable()
  {
    return true;
  }

  public void setBitmap(Bitmap paramBitmap)
  {
    this.bitmap = paramBitmap;
  }

  @Override
  public void setError(ErrorType paramErrorType)
  {
    this.failType = paramErrorType;
  }

  /**
   * Text responses are ignored; the image result arrives only through setBitmap.
   */
  @Override
  public void setResponse(String paramString)
  {
  }

  @Override
  public void setRetryLimit(int paramInt)
  {
    // Stores the value that getRetryCount returns and HttpStatus treats as the status code.
    this.httpStatusCode = paramInt;
  }

  public void setUri(String paramString)
  {
    this.uri = paramString;
  }
  
  @Override
  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("ImageLoadParam [httpStatusCode=");
    localStringBuilder.append(httpStatusCode);
    localStringBuilder.append(", faildType=");
    localStringBuilder.append(failType);
    localStringBuilder.append(", uri=");
    localStringBuilder.append(uri);
    // Only the bitmap's width and height are printed, so a null bitmap takes its own branch.
    if(bitmap!=null){
      localStringBuilder.append(", bitmap=");
      localStringBuilder.append(bitmap.getWidth());
      localStringBuilder.append("x");
      localStringBuilder.append(bitmap.getHeight());
    }else{
      localStringBuilder.append(", bitmap=null");
      
    }
    localStringBuilder.append(", getClass()=");
    localStringBuilder.append(getClass());
    localStringBuilder.append(", hashCode()=");
    localStringBuilder.append(hashCode());
    localStringBuilder.append(", toString()=");
    localStringBuilder.append(super.toString());
    localStringBuilder.append("]");
    return localStringBuilder.toString();
  }
  
}
