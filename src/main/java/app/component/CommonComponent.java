package app.component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import backend.Backend;

public final class CommonComponent {
    public final Backend backend;
    public final Logger logger;

    public CommonComponent(Backend backend) {
        this.backend = backend;
        // Each instance takes its logger from LoggerFactory.getLogger with the name "common".
        this.logger = LoggerFactory.getLogger("common");
    }
}
