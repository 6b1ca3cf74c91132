/*
 * Keeps configuration in memory and refreshes it by polling a query function supplied by a
 * subclass. The constructor starts one shared background schedule. Each run of that schedule asks
 * the function for rows changed since the previous run, merges them into configs per namespace,
 * and then notifies the listeners of each changed namespace. Reads only look up the in-memory
 * maps, so a value is visible only after a poll has loaded it.
 */
package cn.britelor.config.client.provider.base;

import cn.britelor.config.client.common.ConfigDataDto;
import cn.britelor.config.client.common.PropertyChangeType;
import cn.britelor.config.client.listener.ConfigChangeListener;
import cn.britelor.config.client.listener.ConfigChangeModel;
import cn.britelor.config.client.provider.ConfigProvider;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * BaseDBConfigProvider
 */
public abstract class BaseDBConfigProvider implements ConfigProvider {

    /**
     * Maps namespace to a key-value map. ConcurrentHashMap lets caller threads read while the poll
     * thread writes, and it rejects null keys or values.
     */
    protected final Map<String/*namespace*/,Map<String,String/*key,value*/>> configs = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArrayList lets a listener be added while a poll is iterating the list.
     */
    protected final Map<String/*namespace*/,List<ConfigChangeListener>> listeners = new ConcurrentHashMap<>();
    Function<LocalDateTime,List<ConfigDataDto>> dbDataService;

    /**
     * The first poll runs without delay but on the scheduler thread, so a read right after
     * construction can still return "". Only the first successfully constructed instance's check
     * is scheduled.
     */
    protected BaseDBConfigProvider(Function<LocalDateTime,List<ConfigDataDto>> dbDataService) {
        this.dbDataService = dbDataService;
        // 定时任务只会启动一次
        ScheduleMonitor.watch(new DataCheckService()::check);
    }

    @Override
    public String getProp(String namespace, String key) {
        // A missing namespace or key yields "" rather than null, and the fallback map is not
        // stored.
        Map<String, String> kvMaps = configs.getOrDefault(namespace, new ConcurrentHashMap<>());
        return kvMaps.getOrDefault(key,"");
    }

    @Override
    public String getFile(String namespace) {
        // A file is stored as the value of the key "content" in its namespace.
        return getProp(namespace,"content");
    }

    @Override
    public void addListener(String namespace, ConfigChangeListener listener) {
        listeners.computeIfAbsent(namespace, k -> new CopyOnWriteArrayList<>()).add(listener);
    }
    // 数据有更新
    class DataCheckService{
        void check(){
            try {
                List<ConfigChangeModel> changeModelList = new ArrayList<>();
                // The first run passes null, which means a full load. After that, a run at 10:00
                // records 10:00, and the run at 10:01 asks only for rows changed after 10:00.
                // A failed query gives its time back, so the next run asks again from there.
                LocalDateTime lastQueryTime = ScheduleMonitor.getAndChangeNextQueryTime();
                List<ConfigDataDto> configDataDtoList;
                try {
                    configDataDtoList = dbDataService.apply(lastQueryTime);
                }catch (RuntimeException e){
                    ScheduleMonitor.nextQueryTime = lastQueryTime;
                    throw e;
                }

                for (ConfigDataDto configDataDto : configDataDtoList) {
                    String namespace = configDataDto.getNamespace();
                    String key = configDataDto.getKey();
                    String value = configDataDto.getValue();

                    // Rows are applied in order, so a key repeated in one batch gives one change
                    // per row and the last value wins. A null key or value makes the map throw,
                    // which ends the run in the outer catch before any listener is called.
                    Map<String, String> kvMaps = configs.getOrDefault(namespace, new ConcurrentHashMap<>());
                    String oldValue = kvMaps.get(key);
                    // The type is MODIFIED whenever the key was already present, even with an
                    // equal value, and ADDED otherwise.
                    ConfigChangeModel changeModel =
                            new ConfigChangeModel(namespace, key, oldValue, value, kvMaps.containsKey(key)
                            ? PropertyChangeType.MODIFIED
                            : PropertyChangeType.ADDED);
                    changeModelList.add(changeModel);

                    //update
                    kvMaps.put(key,value);
                    configs.put(namespace,kvMaps);
                }
                // Listeners run only after the whole batch is merged, so each one sees a store
                // that already holds every value from this poll.
                for (ConfigChangeModel changeModel : changeModelList) {
                    List<ConfigChangeListener> listenerList = listeners.getOrDefault(changeModel.getNamespace(),
                            new ArrayList<>());
                    for (ConfigChangeListener configChangeListener : listenerList) {
                        configChangeListener.onChange(changeModel);
                    }
                }
            }catch (Exception e){
                // Catching everything keeps the fixed-rate schedule alive, since an exception
                // escaping the task would cancel its later runs.
                e.printStackTrace();
            }
        }
    }

    private static class ScheduleMonitor {
        private static LocalDateTime nextQueryTime;
        private static final AtomicLong QUERY_TIMES = new AtomicLong(0);

        private static final AtomicBoolean IS_INITIALIZED = new AtomicBoolean(false);

        public static Map<String, Object> stats() {
            Map<String, Object> map = new HashMap<>(2);
            map.put("query_times",QUERY_TIMES.get());
            map.put("next_query_time",nextQueryTime);
            return map;
        }

        /**
         * 启动定时任务
         */
        public static void watch(Runnable runnable) {
            // getAndSet lets only the first caller, across all instances, create the scheduler.
            if (!IS_INITIALIZED.getAndSet(true)) {
                // A daemon thread, so the poll does not keep the JVM alive.
                ScheduledExecutorService service = Executors.newScheduledThreadPool(1, task -> {
                    Thread thread = new Thread(task);
                    thread.setDaemon(true);
                    return thread;
                });
                try {
                    // Interval in seconds, default 60. A non-numeric value fails the constructor with
                    // NumberFormatException, and zero or a negative value fails it with
                    // IllegalArgumentException.
                    // The flag is then cleared, so a later provider tries again.
                    int interval = Integer.parseInt(System.getProperty("majj.config.client.interval", "60"));
                    service.scheduleAtFixedRate(runnable, 0, interval, TimeUnit.SECONDS);
                }catch (RuntimeException e){
                    IS_INITIALIZED.set(false);
                    throw e;
                }
            }
        }

        /**
         * 获得上次扫描时间并记录本次扫描时间
         *
         * @return LocalDateTime lastQueryTime
         */
        public static LocalDateTime getAndChangeNextQueryTime() {
            LocalDateTime lastQueryTime = nextQueryTime;
            // The new time is taken before the query runs, so rows updated during the query are
            // fetched again on the next run rather than missed.
            nextQueryTime = LocalDateTime.now();
            QUERY_TIMES.incrementAndGet();
            return lastQueryTime;
        }

    }
}
