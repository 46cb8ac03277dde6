package com.midadex.itl.util;

import com.midadex.itl.ItlRuntimeException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities for gleaning information from Objects relevant
 * to the itl classes via the reflection API.
 */
public class ReflectUtils
{
   public static String[] getPropertyNames(Object object)
   {
      // A null object throws NullPointerException.
      return getPropertyNames(object.getClass());
   }

   public static String[] getPropertyNames(Class<?> cls)
   {
      List<String> propertyNames = new LinkedList<String>();
      for (PropertyDescriptor propertyDesc : getPropertyDescriptors(cls))
      {
         // Skips the "class" property contributed by getClass().
         if (!propertyDesc.getName().equals("class"))
         {
            propertyNames.add(propertyDesc.getName());
         }
      }
      return propertyNames.toArray(new String[propertyNames.size()]);
   }

   public static PropertyDescriptor[] getPropertyDescriptors(Class<?> cls)
   {
      try
      {
         return Introspector.getBeanInfo(cls).getPropertyDescriptors();
      }
      catch (IntrospectionException iex)
      {
         throw new ItlRuntimeException(iex);
      }
   }

   /**
    * 
    * @param src Object to use
    * @param propertyName Name of property to return (may be any combination of upper and lower case)
    * @return Property Value
    *
    * @throws IllegalArgumentException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    *
    */
   public static Object getProperty(Object src, String propertyName)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
   {
      Class<?> clazz = src.getClass();
      Method getMethod = null;
      // Case-insensitive: "Name" matches getName or getNAME. If several public methods match, the
      // first in getMethods() order wins, and that order is unspecified.
      String getterName = "get" + propertyName.toLowerCase();
      String booleanGetterName = "is" + propertyName.toLowerCase();

      // Case-insensitive match against the public getters
      for (Method method : clazz.getMethods())
      {
         String m = method.getName().toLowerCase();
         if(getterName.equals(m) || booleanGetterName.equals(m))
         {
            getMethod = method;
            break;
         }
      }

      if(getMethod == null)
      {
         throw new IllegalArgumentException("Not getter found for property " + propertyName + " on class " + src.getClass().getName());
      }
      Object obj = null;
      try
      {
         // Invoked with no arguments. A matching name with parameters fails here and is rethrown
         // as IllegalArgumentException.
         obj = getMethod.invoke(src, (Object[])null);
      }
      catch(IllegalArgumentException iae)
      {
         throw new IllegalArgumentException("Incorrect getter found for property " + propertyName + " on class " + src.getClass().getName(), iae);
      }
      return obj;
   }

   public static Object setProperty(Object dest, String propertyName, Object destPropertyValue)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
   {
       Class<?> clazz = dest.getClass();

      String mutatorMethodName = "set" + propertyName.toLowerCase();
      Method setMethod = null;

      // Assumes the setter name matches the property name, ignoring case.
      // Searches declared methods up the class hierarchy.
      while(setMethod == null && clazz != null)
      {
         setMethod = findMethodByNameIgnoreCase(mutatorMethodName, clazz.getDeclaredMethods());

         clazz = clazz.getSuperclass();
      }

      if(setMethod == null)
      {
          throw new IllegalArgumentException("No setter found for property '" + propertyName + "' on class " + dest.getClass().getName());
      }

      /*
       * If a BigInteger is declared and an int object, BigInteger must be created from int.
       */
      if(getSetType(setMethod).equals(BigInteger.class) && destPropertyValue instanceof Integer)
      {
         Integer value = (Integer)destPropertyValue;
         destPropertyValue = BigInteger.valueOf(value.longValue());
      }

      // The setter found among declared methods may not be public
      setMethod.setAccessible(true);

      Object obj = null;
      try
      {
         // Returns the setter's return value, which is null for a void setter.
         obj = setMethod.invoke(dest, destPropertyValue);
      }
      catch(IllegalArgumentException iae)
      {
         throw new IllegalArgumentException("Incorrect setter found for property " + propertyName + " on class " + dest.getClass().getName(), iae);
      }
      return obj;
   }

   /**
    * Performs a case-insensitive search for a method name, for when the name of the method
    * does not exactly match the name of a property.
    */
   private static Method findMethodByNameIgnoreCase( String searchName, Method[] methods )
   {
       searchName = searchName.toLowerCase();

       for (Method method : methods)
      {
         String m = method.getName().toLowerCase();
         if(searchName.equals(m))
         {
              return method;
         }
      }

       return null;
   }

   private static Class<?> getSetType(Method setMethod)
   {
      if(setMethod.getParameterTypes().length != 1)
      {
         throw new IllegalArgumentException("Incorrect number of parameters for setter method: " + setMethod);
      }
      return setMethod.getParameterTypes()[0];
   }

   /** 
    * Merge pulls in all the properties set on one object that are not set (null) in the other.
    * The two objects must be of the same class. This deeply recurses through all itl objects.
    * 
    * If an object exists in both (src and dest) and is an itl object, It will be merged. If an object
    * exists in both and is not an itl object it will not be merged (it will be left as is)
    *
    * @param src Object to copy property values from
    * @param dest Object to copy property values to
    *
    * @throws IllegalArgumentException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    * @throws InstantiationException
    *
    */
   public static void merge(Object src, Object dest)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException
   {
      // Only checked when assertions are enabled. Otherwise mismatched classes proceed until a
      // property lookup fails.
      assert src.getClass().equals(dest.getClass());
      for(String propertyName : getPropertyNames(src))
      {
         Object srcValue = getProperty(src, propertyName);
          /*
           if src value is not set, don't process.
           */
         if (srcValue != null)
         {
            Object destValue = getProperty(dest, propertyName);
            /*
           if src value is a com.midadex.itl object and it is not an enum, merge its attributes.
            */
            if(srcValue.getClass().getName().startsWith("com.midadex.itl") && ! (srcValue.getClass().isEnum())) // our classes only
            {
               /*
                  ensure dest object has property set
               */
               if(destValue == null)
               {
                     /*
                     Create a new instance of src class and set in dest
                     */
                  destValue = srcValue.getClass().newInstance();

                  setProperty(dest, propertyName, destValue);
               }
               /*
              call merge() recursively on attributes.
               */
               merge(srcValue, destValue);
            }
            else
            {
               // Existing dest values are kept even when they differ. When copied, dest shares the
               // same object reference as src.
               if(destValue == null)
               {
                  setProperty(dest, propertyName, srcValue);
               }
            }
         }
      }
   }
}
