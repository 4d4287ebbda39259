/*
 * Stand-in for Google Play's in-app billing service interface (billing, not rebuilt).
 * Stub.asInterface hands back the binder's own IInAppBillingService when it has one (only a
 * test's own bound service); for any other binder, or none, it answers unpaid: no purchases,
 * and a buy intent bundle with RESPONSE_CODE 3 (billing unavailable) and no BUY_INTENT.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    return bundle;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 3);
                    return bundle;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
