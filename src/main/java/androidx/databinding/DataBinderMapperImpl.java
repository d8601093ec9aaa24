/*
 * Routes binding lookups to the app module's mapper, registered once in the constructor with the
 * merged mapper.
 */
package androidx.databinding;

/**
 * The app's merged binder mapper, which DataBindingUtil creates: it adds the app module's mapper
 * (and, through its dependencies, the base adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalvonex.docreadermain.DataBinderMapperImpl());
  }
}
