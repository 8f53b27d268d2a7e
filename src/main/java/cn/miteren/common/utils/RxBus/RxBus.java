/*
 * Carries every event as a [key, event] pair through one PublishSubject; each subscriber filters
 * by key and type and receives on the main thread. Subscriptions are grouped per owner, so
 * unsubscribe(owner) cancels all of that owner's subscriptions at once. An event posted before any
 * matching subscriber exists is not replayed and is lost.
 */
package cn.miteren.common.utils.RxBus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 按key分发的事件总线，订阅者在主线程收到事件
 */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * toSerialized lets post be called from several threads while the subject still delivers one
     * event at a time.
     */
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();
    /**
     * Touched only inside the synchronized methods; it holds a reference to each owner until
     * unsubscribe.
     */
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(String key, Object event) {
        bus.onNext(new Object[]{key, event});
    }

    public synchronized <T> void subscribe(Object owner, String key, Class<T> type, Consumer<T> consumer) {
        CompositeDisposable disposables = subscriptions.get(owner);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            subscriptions.put(owner, disposables);
        }
        // An event reaches the consumer only if its key matches and it is an instance of type:
        // post(key, 5) reaches an Integer subscriber but not a String one, and a null event
        // matches no type.
        disposables.add(bus.filter(e -> key.equals(e[0]) && type.isInstance(e[1]))
                .map(e -> type.cast(e[1]))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer));
    }

    public synchronized void unsubscribe(Object owner) {
        CompositeDisposable disposables = subscriptions.remove(owner);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
