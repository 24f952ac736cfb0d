/*
 * Builds a RestResource instance for a given resource class.
 */
package unnamed;

public interface RestResourceCreator {
    RestResource createResource(Class<? extends RestResource> resourceClass);
}
