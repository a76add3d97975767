/**
 * Every test here runs with Robolectric's Conscrypt off, so that the JDK's TLS, which the
 * replacement servers of stubs/ use, serves the whole test JVM the same way.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.elvitra.skolschema;

import org.robolectric.annotation.ConscryptMode;
