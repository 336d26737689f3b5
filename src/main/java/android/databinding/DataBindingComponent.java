package android.databinding;

/** What the data-binding build step would generate: no binding adapters need a component here. */
public interface DataBindingComponent {
}
