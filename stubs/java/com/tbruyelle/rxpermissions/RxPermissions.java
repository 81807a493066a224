// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions): RxPermissions, runtime
// permission checks and requests as Observables, over the platform's checkSelfPermission and
// a headless android.app.Fragment that receives onRequestPermissionsResult.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsStandIn";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        this.mActivity = activity;
    }

    /** Emits true if every permission is granted (asking for the missing ones first), else false. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // With an empty permissions array this stub emits true, unlike RxPermissions,
                // which throws IllegalArgumentException when given no permission.
                if (allGranted(permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                resultFragment().request(permissions, subscriber);
            }
        });
    }

    /** Emits true if any of the permissions should show a rationale. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // This stub emits true when any permission should show a rationale, unlike RxPermissions,
        // which emits true only when every permission not yet granted should show one.
        boolean show = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    show = true;
                }
            }
        }
        return Observable.just(show);
    }

    private boolean allGranted(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private ResultFragment resultFragment() {
        FragmentManager manager = mActivity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** The headless fragment that asks for permissions and receives the answer. */
    public static class ResultFragment extends Fragment {

        private final SparseArray<Subscriber<? super Boolean>> mPending =
                new SparseArray<Subscriber<? super Boolean>>();
        private int mNextCode = 1;

        public ResultFragment() {
        }

        void request(String[] permissions, Subscriber<? super Boolean> subscriber) {
            int requestCode = mNextCode++;
            mPending.put(requestCode, subscriber);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Subscriber<? super Boolean> subscriber = mPending.get(requestCode);
            if (subscriber == null) {
                return;
            }
            mPending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
