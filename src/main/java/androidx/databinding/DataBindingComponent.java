package androidx.databinding;

/**
 * What the data-binding compiler writes for an app that declares no binding adapters: the component
 * type that the DataBinderMapperImpl classes take. This app's layouts declare none, so it has no
 * members.
 */
public interface DataBindingComponent {
}
