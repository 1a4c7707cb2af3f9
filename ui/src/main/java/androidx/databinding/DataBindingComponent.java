package androidx.databinding;

/**
 * The binding component type, which the data-binding compiler generates in an app's build; this
 * library binds no adapters, so it is empty.
 */
public interface DataBindingComponent {
}
