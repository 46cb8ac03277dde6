package com.midadex.itl.component.manager;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

/**
 * The interface that defines the methods for managing component instances.
 */
@WebService
public interface ComponentInstanceManager {
  
  /**
   * Lists all of the valid component types.
   * @return the list of component types that this manager recognizes.
   * @throws ComponentManagerException if a problem occurs. 
   */
  @ResponseWrapper(className = "com.midadex.itl.component.manager.ListComponentTypesResponse") 
  List<ComponentTypeDescriptor> listComponentTypes() throws ComponentManagerException;

  /**
   * Lists all of the component instances.
   * @return the list of component instances that this manager manages.
   * @throws ComponentManagerException if a problem occurs.
   */
  @ResponseWrapper(className = "com.midadex.itl.component.manager.ListComponentInstancesResponse") 
  List<ComponentInstanceDescriptor> listComponentInstances() throws ComponentManagerException;

  /**
   * Returns the descriptor corresponding to  an existing component instance.
   * @param componentInstanceId the unique id of the component instance you want to retrieve.
   * @return the descriptor of the component instance.
   * @throws ComponentInstanceNotFoundException if a component instance with the provided id could not be found.
   */
  ComponentInstanceDescriptor getComponentInstanceDescriptor(
      @WebParam(name = "componentInstanceId") ComponentInstanceId componentInstanceId) 
          throws ComponentInstanceNotFoundException;
  
  /**
   * Queries whether or not the specified component instance exists.
   * @param componentInstanceId the unique id of the component instance you want to query.
   * @return true if a component instance with the provided id exists, false otherwise.
   * @throws ComponentManagerException if a problem occurs.
   */
  boolean hasComponentInstance(@WebParam(name = "componentInstanceId") ComponentInstanceId componentInstanceId)
          throws ComponentManagerException;
  
  /**
   * Creates and runs a component instance.
   * @param componentTypeId the type of component instance to create and run.
   * @param componentInstanceId the unique id of the component instance you want to create.
   * @throws ComponentManagerException if a problem occurs.
   * @throws InvalidComponentInstanceException if the component instance is invalid.
   * @throws ComponentTypeNotFoundException if the component type could not be found.
   */
  void createComponentInstance(
      @WebParam(name = "componentTypeId") ComponentTypeId componentTypeId,
      @WebParam(name = "componentInstanceId") ComponentInstanceId componentInstanceId)
          throws ComponentManagerException, InvalidComponentInstanceException, 
              ComponentTypeNotFoundException; 

  /**
   * Deletes the component instance corresponding to the provided id.
   * @param componentInstanceId the unique id of the component instance you 
   * want to delete. 
   * @throws ComponentInstanceNotFoundException if a component instance with the provided id could not be found.
   * @throws ComponentManagerException if a problem occurs. 
   */
  void deleteComponentInstance(
      @WebParam(name = "componentInstanceId") ComponentInstanceId componentInstanceId)
          throws ComponentManagerException, ComponentInstanceNotFoundException;
  
}
