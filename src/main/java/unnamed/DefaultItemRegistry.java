/*
 * Schedule registry preloaded at construction with pull, push, timer and callback schedules,
 * registered in that order.
 */
package unnamed;

public class DefaultItemRegistry
        extends ScheduleRegistry {
    public DefaultItemRegistry() {
        this.register(new PullSchedule());
        this.register(new PushSchedule());
        this.register(new TimerSchedule());
        this.register(new CallbackSchedule());
    }
}
