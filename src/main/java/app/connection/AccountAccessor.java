/*
 * Defines a binder interface that returns one Account, with a stub base class for the serving side
 * and a proxy for the calling side. asInterface turns a raw IBinder into an AccountAccessor,
 * preferring a same-process implementation and otherwise wrapping the binder in
 * AccountAccessorProxy, whose getAccount sends transaction code 2 and parses the Account from the
 * reply.
 */
package app.connection;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import ipc.ParcelHelper;
import app.ipc.RemoteProxy;
import app.ipc.RemoteStub;

public interface AccountAccessor extends IInterface {
    @RecentlyNonNull
    Account getAccount () throws RemoteException;

    abstract class AccountAccessorStub extends RemoteStub implements AccountAccessor {
        @RecentlyNonNull
        public static AccountAccessor asInterface (@RecentlyNonNull IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A same-process implementation registered under this descriptor is returned directly,
            // so local calls skip parceling.
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (iInterface instanceof AccountAccessor) {
                return (AccountAccessor) iInterface;
            }

            // Any other binder is treated as remote, and each method call becomes a transaction on
            // it.
            return new AccountAccessorProxy(binder);
        }

        protected AccountAccessorStub () {
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }

        public static final class AccountAccessorProxy extends RemoteProxy implements AccountAccessor {
            public AccountAccessorProxy (IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public final Account getAccount () throws RemoteException {
                // Code 2 must match the code the serving stub dispatches to getAccount.
                Parcel reply = transactAndRead(2, newRequestParcel());
                Account account = ParcelHelper.readParcelable(reply, Account.CREATOR);
                // The reply is recycled only after the Account has been read out of it.
                reply.recycle();
                return account;
            }
        }
    }
}
