/*
 * Describes the accountStatus request and holds its parsed reply: an input time and three status
 * strings. parseRows fills these from the server rows, and getState exposes one of them. The
 * object can be passed as a Parcelable, which carries the parsed strings but not the session.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AccountStatus extends AbstractParam implements Parcelable {

    public static final Creator<AccountStatus> CREATOR = new Creator<AccountStatus>() {

        @Override
        public AccountStatus createFromParcel(Parcel source) {
            return new AccountStatus(source);
        }

        @Override
        public AccountStatus[] newArray(int size) {
            return new AccountStatus[size];
        }
    };

    private final Session session;

    private String inputTime = "";
    private String goodsDiv = "";
    private String state = "";
    private String houjinKojinDiv = "";

    /**
     * Reads the base fields first, then the four strings in the order writeToParcel writes them.
     * The session is not parcelled, so an unparcelled instance has a null session.
     */
    private AccountStatus(Parcel source) {
        readFromParcel(source);
        session = null;
        inputTime = source.readString();
        goodsDiv = source.readString();
        state = source.readString();
        houjinKojinDiv = source.readString();
    }

    private AccountStatus(Session session) {
        this.session = session;
    }

    public static AccountStatus fromSession(Session session) {
        return new AccountStatus(session);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/accountStatus";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public String toString() {
        return "AccountStatus [goodsDiv=" + goodsDiv + ", state=" + state + ", goodsDiv" + goodsDiv + ", houjinKojinDiv =" + houjinKojinDiv + ", inputTime=" + inputTime + "]";
    }

    @Override
    protected void parseRows(List<String[]> params) {
        // Removes the first row and keeps its first cell as the input time, then removes the next
        // row and uses its first three cells. The caller's list loses these two rows, and fewer
        // rows or cells throw an index exception.
        inputTime = params.remove(0)[0];
        String[] detail = params.remove(0);
        goodsDiv = detail[0];
        state = detail[1];
        houjinKojinDiv = detail[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBaseToParcel(dest, flags);
        dest.writeString(inputTime);
        dest.writeString(goodsDiv);
        dest.writeString(state);
        dest.writeString(houjinKojinDiv);
    }
    
    public String getState() {
        return state;
    }

}
