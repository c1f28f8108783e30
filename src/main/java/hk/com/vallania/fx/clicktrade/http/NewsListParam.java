/*
 * Builds a news request for either the no-session main information service or the session news
 * list service and runs it through a SessionRequestTask. It then turns either service's news
 * entries into one common NewsItem list. Every other HttpRequestData call goes straight to the
 * delegate, so the task posts the delegate's path and params. setResponse is the only point where
 * this class does extra work.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.beldanor.DateUtils;

/**
 * Wraps MainInformation when there is no session and NewsList otherwise. It forwards HttpRequestData
 * calls to that delegate and collects its news once a response arrives.
 */
public class NewsListParam implements HttpRequestData
{
  private final HttpRequestData delegate;
  private final boolean fromMainInformation;
  private final List<NewsItem> items = new ArrayList<NewsItem>();

  private NewsListParam(final Session session, final String startIndex, final String numberOfListOutput)
  {
    if (session == null)
    {
      // startIndex is not passed on here; only the list size reaches MainInformation.
      delegate = MainInformation.create(null, null, numberOfListOutput);
      fromMainInformation = true;
    }
    else
    {
      delegate = NewsList.create(session, startIndex, numberOfListOutput);
      fromMainInformation = false;
    }
  }

  public static class NewsItem
  {
    private final String title;
    private final String url;
    private final String date;
    /**
     * Always false, so getDisplayUrl always takes the formatTimeShort branch.
     */
    private final boolean flag = false;

    private NewsItem(MainInformation.News param)
    {
      this.title = param.getTitle();
      this.url = param.getUrl();
      this.date = param.getDate();
    }

    private NewsItem(NewsList.News param)
    {
      this.title = param.getTitle();
      this.url = param.getUrl();
      this.date = param.getDate();
    }

    public String getTitle()
    {
      return title;
    }

    public String getUrl()
    {
      return url;
    }

    public String getEncodedUrl()
    {
      return DateUtils.toDisplayDateTime(url);
    }

    public String getDisplayUrl()
    {
      String str = "";
      if (flag)
      {
        str = DateUtils.formatValidTerm(url);
        return str;
      }
      str = DateUtils.formatTimeShort(url);
      return str;
    }

    public String getDate()
    {
      return date;
    }
  }

  /**
   * An empty anonymous subclass, so the generic SessionRequestTask flow runs with this object as
   * the request. That flow calls setResponse with the response body.
   */
  private BaseHttpTask<NewsListParam> createRequestTask()
  {
    return new SessionRequestTask<NewsListParam>()
    {
    };
  }

  public static NewsListParam create(final Session session, String paramString)
  {
    // Always requests 50 entries.
    return new NewsListParam(session, paramString, "50");
  }

  @Override
  public int getRetryCount()
  {
    return delegate.getRetryCount();
  }

  @Override
  public String getServiceName()
  {
    return delegate.getServiceName();
  }

  @Override
  public String getPath()
  {
    return delegate.getPath();
  }

  @Override
  public void setError(ErrorType paramErrorType)
  {
    delegate.setError(paramErrorType);
  }

  @Override
  public Session getSession()
  {
    return delegate.getSession();
  }

  @Override
  public String getHost()
  {
    return delegate.getHost();
  }

  @Override
  public int getRetryLimit()
  {
    return delegate.getRetryLimit();
  }

  @Override
  public String getBody()
  {
    return delegate.getBody();
  }

  @Override
  public void setRetryLimit(int paramInt)
  {
    delegate.setRetryLimit(paramInt);
  }

  @Override
  public ErrorType getError()
  {
    return delegate.getError();
  }

  @Override
  public Map<String, String> getParams()
  {
    return delegate.getParams();
  }

  @Override
  public String getUserAgent()
  {
    return delegate.getUserAgent();
  }

  @Override
  public boolean isRetryable()
  {
    return delegate.isRetryable();
  }

  @Override
  public void setResponse(String paramString)
  {
    delegate.setResponse(paramString);
    // The delegate parses the body first, then its news is copied in order. Items are appended and
    // never cleared, so a second response adds to the first.
    if (fromMainInformation)
    {
      Iterator localIterator2 = ((MainInformation)delegate).getNews().iterator();
      while (true)
      {
        if (!localIterator2.hasNext())
          return;
        MainInformation.News localNews = (MainInformation.News)localIterator2.next();
        items.add(new NewsItem(localNews));
      }
    }
    Iterator localIterator1 = ((NewsList)delegate).getNews().iterator();
    while (true)
    {
      if (!localIterator1.hasNext())
        return;
      NewsList.News localNews = (NewsList.News)localIterator1.next();
      items.add(new NewsItem(localNews));
    }
  }

  @Override
  public String getResponse()
  {
    return delegate.getResponse();
  }

  public NewsListParam execute()
    throws InterruptedException
  {
    // Blocks the calling thread on get() until the task finishes. It then returns this same
    // object, because SessionRequestTask returns its first param.
    return (NewsListParam)createRequestTask().execute(new NewsListParam[] { this }).get();
  }

  public List<NewsItem> getItems()
  {
    // Returns a copy so callers cannot change the stored list.
    return new ArrayList<NewsItem>(items);
  }
}
