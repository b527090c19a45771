/*
 * Hands out the implementation of each service interface of the initialization center. Every call
 * creates a new instance, so instance state such as a retry's flags is never shared between
 * callers.
 */
package kd.hrmp.hric.bussiness.common;

import java.util.Map;
import java.util.function.Supplier;

import kd.hrmp.hric.bussiness.domain.entityservice.init.IBaseImplEntryEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IImplItemEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitTaskEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IMicConfigEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.impl.BaseImplEntryEntityServiceImpl;
import kd.hrmp.hric.bussiness.domain.entityservice.init.impl.ImplItemEntityServiceImpl;
import kd.hrmp.hric.bussiness.domain.entityservice.init.impl.InitTaskEntityServiceImpl;
import kd.hrmp.hric.bussiness.domain.entityservice.init.impl.MicConfigEntityServiceImpl;
import kd.hrmp.hric.bussiness.domain.init.IBaseConfigDomainService;
import kd.hrmp.hric.bussiness.domain.init.IImplItemDomainService;
import kd.hrmp.hric.bussiness.domain.init.IInitTaskDomainService;
import kd.hrmp.hric.bussiness.domain.init.impl.BaseConfigDomainServiceImpl;
import kd.hrmp.hric.bussiness.domain.init.impl.ImplItemDomainServiceImpl;
import kd.hrmp.hric.bussiness.domain.init.impl.InitTaskDomainServiceImpl;
import kd.hrmp.hric.bussiness.service.InitExecTaskService;
import kd.hrmp.hric.bussiness.service.impl.InitExecTaskServiceImpl;

/**
 * Looks a service up by its exact interface Class only; asking for an implementation class or a
 * superinterface finds no entry.
 */
public class ServiceFactory {
    /**
     * Map.of builds an immutable map and rejects duplicate keys or null values when the class is
     * initialised. A new service is added here as its interface paired with a no-arg constructor
     * reference.
     */
    private static final Map<Class<?>, Supplier<?>> SERVICES = Map.of(
            IMicConfigEntityService.class, MicConfigEntityServiceImpl::new,
            IImplItemEntityService.class, ImplItemEntityServiceImpl::new,
            IBaseImplEntryEntityService.class, BaseImplEntryEntityServiceImpl::new,
            IInitTaskEntityService.class, InitTaskEntityServiceImpl::new,
            IBaseConfigDomainService.class, BaseConfigDomainServiceImpl::new,
            IImplItemDomainService.class, ImplItemDomainServiceImpl::new,
            IInitTaskDomainService.class, InitTaskDomainServiceImpl::new,
            InitExecTaskService.class, InitExecTaskServiceImpl::new);

    /**
     * Not instantiable; all use is through the static getService.
     */
    private ServiceFactory() {
    }

    /**
     * For example, getService(InitExecTaskService.class) runs InitExecTaskServiceImpl::new and
     * returns that new object, while getService(InitExecTaskServiceImpl.class) throws
     * IllegalArgumentException. Suppliers can themselves call getService in field initialisers, as
     * InitTaskDomainServiceImpl does, so one call may build a small chain of fresh objects.
     */
    public static <T> T getService(Class<T> serviceClass) {
        Supplier<?> supplier = SERVICES.get(serviceClass);
        if (supplier == null) {
            throw new IllegalArgumentException("No service for " + serviceClass.getName());
        }
        // The runtime cast fails with ClassCastException if a map entry pairs an interface with a
        // supplier of an unrelated type.
        return serviceClass.cast(supplier.get());
    }
}
