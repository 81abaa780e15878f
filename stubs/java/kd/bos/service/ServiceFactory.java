// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): service locator.
package kd.bos.service;

import kd.bos.log.api.ILogService;
import kd.bos.standin.HostData;

/** Hands out the host's services. Only the log service exists here; it writes into HostData. */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    /** Returns the service implementing the given interface; fails for services the stand-in lacks. */
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ILogService.class) {
            return serviceClass.cast((ILogService) HostData::addAppLog);
        }
        throw new IllegalArgumentException("No service registered for " + serviceClass.getName());
    }
}
