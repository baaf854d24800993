package com.google.vr.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the "com.google.vr.keyboard.IGvrKeyboardLoader" descriptor. a_2 receives
 * calls and a_3 sends them, so both sides must agree on codes 2 and 3 and on the token.
 */
public interface a extends IInterface {
    long a(long j) throws RemoteException;

    void b(long j) throws RemoteException;

    public abstract class a_2 extends Binder implements a {

        private static class a_3 implements a {
            private IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            public IBinder asBinder() {
                return this.a;
            }

            public long a(long context) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.vr.keyboard.IGvrKeyboardLoader");
                    data.writeLong(context);
                    this.a.transact(2, data, reply, 0);
                    // A failure thrown in the stub comes back here and is rethrown, which is why
                    // this runs before readLong.
                    reply.readException();
                    long _result = reply.readLong();
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void b(long context) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.vr.keyboard.IGvrKeyboardLoader");
                    data.writeLong(context);
                    // Code 3 carries only the argument; the reply holds just the exception status.
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. A same-process object implementing a is returned as is, and
         * anything else is wrapped in the proxy.
         */
        public static a a(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.google.vr.keyboard.IGvrKeyboardLoader");
            if (iin == null || !(iin instanceof a)) {
                return new a_3(obj);
            }
            return (a) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 2:
                    // Rejects a parcel whose token differs from the one the proxy writes.
                    data.enforceInterface("com.google.vr.keyboard.IGvrKeyboardLoader");
                    long result = a(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                case 3:
                    data.enforceInterface("com.google.vr.keyboard.IGvrKeyboardLoader");
                    b(data.readLong());
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor without checking a token, so a caller can ask which
                // interface this binder serves.
                case 1598968902:
                    reply.writeString("com.google.vr.keyboard.IGvrKeyboardLoader");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
