/*
 * Resolves the main-thread Scheduler through two optional hook functions. initScheduler builds the
 * scheduler from a Callable, through initMainThreadScheduler when that hook is set.
 * decorateScheduler passes a scheduler through onMainThreadScheduler when that hook is set. With
 * no hooks the scheduler is used as given.
 */
package rx.scheduler;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import io.reactivex.rxjava3.functions.Function;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SchedulerHooks {

    private static volatile Function<Callable<Scheduler>, Scheduler> initMainThreadScheduler;
    private static volatile Function<Scheduler, Scheduler> onMainThreadScheduler;

    static <T, R> R applyUnchecked(Function<T, R> f, T arg) {
        try {
            return f.apply(arg);
        } catch (Throwable ex) {
            // Checked exceptions from a hook are rethrown through ExceptionHelper.wrapOrThrow, so
            // callers need no throws clause.
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> s) {
        return Objects.requireNonNull(applyUnchecked(f, s), "Scheduler Callable returned null");
    }

    static Scheduler callDefaultScheduler(Callable<Scheduler> s) {
        try {
            return Objects.requireNonNull(s.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");

        // The volatile hook is read once into a local, so a concurrent change cannot null it
        // between the check and the call.
        Function<Callable<Scheduler>, Scheduler> f = initMainThreadScheduler;
        if (f == null) {
            return callDefaultScheduler(scheduler);
        }
        return applyCallableHook(f, scheduler);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");

        Function<Scheduler, Scheduler> f = onMainThreadScheduler;
        if (f == null) {
            return scheduler;
        }
        return applyUnchecked(f, scheduler);
    }
}
