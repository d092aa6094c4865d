/*
 * Carries a Class object through a Parcel so that an activity class can travel inside Intent
 * extras. The class is written and read as a Serializable, and CREATOR rebuilds a holder from the
 * parcel.
 */
package org.nortalia.localNotificationLibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityClassHolder implements Parcelable{
	
	private Class activityClass;
	
	public ActivityClassHolder(Class activityClass) {
		this.activityClass = activityClass;
	}

	public Class getActivityClass() {
		return activityClass;
	}

	public static final Parcelable.Creator CREATOR
    	= new Parcelable.Creator() {
        public ActivityClassHolder createFromParcel(Parcel in) {
            return new ActivityClassHolder(in);
        }

        public ActivityClassHolder[] newArray(int size) {
            return new ActivityClassHolder[size];
        }
    }; 		
	
	public ActivityClassHolder(Parcel in){
		readFromParcel(in);	
	}
			
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Must stay in step with readFromParcel: one Serializable value, read back at the same
		// position.
		parcel.writeSerializable(activityClass);
	}
	
	public void readFromParcel(Parcel parcel)
    {
		activityClass = (Class) parcel.readSerializable();
    }
	
}
