/*
 * An empty holder that cannot be instantiated, since its only member is a private constructor.
 */
package com.torrolor.kazanov.client;

public final class KzShaders {
    private KzShaders() {}

}
