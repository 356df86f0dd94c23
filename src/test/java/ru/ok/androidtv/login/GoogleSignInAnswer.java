package ru.ok.androidtv.login;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * The result that Google sign-in's screen hands back to the app: the signed-in account, with the
 * one-time code that the app's server trades for the account. Play services' own reader
 * (Auth.GoogleSignInApi.getSignInResultFromIntent) takes the account from the extra
 * "googleSignInAccount"; the account is read from its parcel, as Play services send it.
 */
public final class GoogleSignInAnswer {

    private GoogleSignInAnswer() {
    }

    public static Intent withServerAuthCode(String serverAuthCode) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3); // version
        SafeParcelWriter.writeString(parcel, 7, serverAuthCode, false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false); // granted scopes
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
