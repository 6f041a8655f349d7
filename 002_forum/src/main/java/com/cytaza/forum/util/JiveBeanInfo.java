/*
 * BeanInfo base in which a subclass supplies only the bean class, display name and property names.
 * The descriptors are built from these each time they are requested, through standard JavaBeans
 * introspection.
 */
package com.cytaza.forum.util;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo的基类：bean与属性的描述来自子类给出的类、名称和属性名
 */
public abstract class JiveBeanInfo extends SimpleBeanInfo {

    public abstract Class getBeanClass();

    public abstract String getName();

    public abstract String[] getPropertyNames();

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(getBeanClass());
        descriptor.setName(getName());
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        String[] names = getPropertyNames();
        PropertyDescriptor[] descriptors = new PropertyDescriptor[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                // This constructor looks for isX or getX and setX accessors for each name. A
                // missing one raises IntrospectionException, which is rethrown unchecked because
                // getPropertyDescriptors cannot declare it.
                descriptors[i] = new PropertyDescriptor(names[i], getBeanClass());
            }
        }
        catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return descriptors;
    }
}
