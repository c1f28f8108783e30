/*
 * Wraps a session id string so it can travel between Android components as a Parcelable.
 * writeToParcel writes only the id and CREATOR reads that one string back, so the two must change
 * together if a field is added.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login session: the jsessionid the login redirect carries.
 */
public class Session implements Parcelable {

	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		@Override
		public Session createFromParcel(Parcel parcel) {
			return new Session(parcel.readString());
		}

		@Override
		public Session[] newArray(int size) {
			return new Session[size];
		}
	};

	private final String id;

	public Session(String id) {
		this.id = id;
	}

	/**
	 * getSessionId and getId return the same id.
	 */
	public String getSessionId() {
		return id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
	}

	@Override
	public String toString() {
		return "Session [id=" + id + "]";
	}
}
