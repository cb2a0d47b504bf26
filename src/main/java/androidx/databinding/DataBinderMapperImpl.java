package androidx.databinding;

/**
 * The mapper DataBindingUtil creates at class load. It merges the app's mapper, which adds its own
 * dependencies through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.miratia.drawingboard.DataBinderMapperImpl());
  }
}
