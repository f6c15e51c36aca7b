package app.component;

import com.google.android.gms.internal.mlkit_common.d0_2;
import com.google.android.gms.internal.mlkit_common.l0_2;

import backend.Backend;

public final class CommonComponent {
    public final Backend backend;
    public final d0_2 logger;

    public CommonComponent(Backend backend) {
        this.backend = backend;
        // Each instance takes its logger from l0_2.b with the name "common".
        this.logger = l0_2.b("common");
    }
}
