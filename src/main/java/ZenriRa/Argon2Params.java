package ZenriRa;

/**
 * Argon2 S2K parameters: passes, lanes and the memory exponent (2^encodedM KiB).
 */
class Argon2Params {
    int iterations;
    int parallelism;
    int encodedM;
}
