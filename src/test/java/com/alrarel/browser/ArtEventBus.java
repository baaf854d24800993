package com.alrarel.browser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * For runs and tests on the JVM: the app's subscribers are often private nested classes with
 * public @Subscribe methods. Android's runtime lets EventBus invoke a public method whatever its
 * class's access; the JVM refuses. This installs a default EventBus whose subscriber methods are
 * found as EventBus finds them and made accessible, as on a device.
 */
public final class ArtEventBus {
    private ArtEventBus() {}

    public static void install() throws ReflectiveOperationException {
        EventBus bus = EventBus.builder().addIndex(ArtEventBus::subscriberInfo).build();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, bus);
    }

    private static SubscriberInfo subscriberInfo(final Class<?> type) {
        final List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : type.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || !Modifier.isPublic(method.getModifiers())
                    || method.getParameterTypes().length != 1) {
                continue;
            }
            method.setAccessible(true);
            methods.add(new SubscriberMethod(method, method.getParameterTypes()[0],
                    subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
        }
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return type;
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return methods.toArray(new SubscriberMethod[0]);
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
    }
}
