package hk.com.vallania.fx.clicktrade.http;

/**
 * The status code is read through getRetryCount, and 503 counts as accepted alongside 200.
 */
public class HttpStatus
{
  public static boolean isUnavailableCode(int paramInt)
  {
    return paramInt == 503;
  }

  public static boolean isUnavailableResponse(TaskResult paramTaskResult)
  {
    return isUnavailableCode(paramTaskResult.getRetryCount());
  }

  public static boolean hasNoFailure(TaskResult paramTaskResult)
  {
    return (paramTaskResult != null) && (paramTaskResult.getError() == TaskResult.ErrorType.NONE);
  }

  public static boolean hasZeroStatus(TaskResult paramTaskResult)
  {
    return "0".equals(paramTaskResult.getHost());
  }

  public static boolean isAcceptedCode(int paramInt)
  {
    return (paramInt == 200) || (paramInt == 503);
  }

  public static boolean isAcceptedResponse(TaskResult paramTaskResult)
  {
    return isAcceptedCode(paramTaskResult.getRetryCount());
  }
}
