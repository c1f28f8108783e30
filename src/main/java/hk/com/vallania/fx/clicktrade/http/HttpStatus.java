/*
 * Static checks that classify a finished HttpRequestData by status code, error type and host
 * string.
 */
package hk.com.vallania.fx.clicktrade.http;

public class HttpStatus
{
  public static boolean isUnavailableCode(int paramInt)
  {
    return paramInt == 503;
  }

  public static boolean isUnavailableResponse(HttpRequestData paramTaskResult)
  {
    // The status code is read through getRetryCount; ImageLoadParam returns its stored status code
    // there.
    return isUnavailableCode(paramTaskResult.getRetryCount());
  }

  public static boolean hasNoFailure(HttpRequestData paramTaskResult)
  {
    return (paramTaskResult != null) && (paramTaskResult.getError() == HttpRequestData.ErrorType.NONE);
  }

  public static boolean hasZeroStatus(HttpRequestData paramTaskResult)
  {
    return "0".equals(paramTaskResult.getHost());
  }

  public static boolean isAcceptedCode(int paramInt)
  {
    // 503 counts as accepted as well as 200.
    return (paramInt == 200) || (paramInt == 503);
  }

  public static boolean isAcceptedResponse(HttpRequestData paramTaskResult)
  {
    return isAcceptedCode(paramTaskResult.getRetryCount());
  }
}
