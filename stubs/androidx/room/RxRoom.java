/*
 * Stand-in for androidx.room:room-rxjava2's androidx.room.RxRoom, which no registry here serves:
 * the one member ConfigDao_Impl calls.
 */
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {

    /** A Single that runs the callable on each subscribe and ends in whatever error it throws. */
    public static <T> Single<T> createSingle(Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
