/*
 * Builds a user-agent string from library name/version pairs. The set injected by the component
 * container is joined once in the constructor. The global registrar's entries are joined again on
 * every getUserAgent call and appended after it. component() declares the set dependency and
 * leaves creation to the shared factory, which supplies both constructor arguments.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Each instance holds the user-agent text built once from the injected set, and reads the registry
 * part again on every call.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
  /**
   * Fixed part, computed once as a String from the container's set, so it does not follow later
   * changes to that set.
   */
  private final String userAgent;
  /**
   * Read on every getUserAgent call, so versions registered after construction still appear.
   */
  private final GlobalLibraryVersionRegistrar registrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registry) {
    this.userAgent = toUserAgent(set);
    this.registrar = registry;
  }

  /**
   * Joins entries as "name/version" separated by single spaces with no trailing space: two entries
   * give "x/1 y/2", and an empty set gives "".
   */
  private static String toUserAgent(Set<LibraryVersion> versions) {
    StringBuilder userAgent = new StringBuilder();

    for (Iterator<LibraryVersion> iterator = versions.iterator(); iterator.hasNext(); ) {
      LibraryVersion version = iterator.next();
      userAgent.append(version.getLibraryName());
      userAgent.append('/');
      userAgent.append(version.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(DefaultUserAgentPublisherFactory.getInstance())
        .build();
  }

  @Override
  public String getUserAgent() {
    Set<LibraryVersion> libraryVersions = this.registrar.getRegisteredVersions();
    // With no registry entries the fixed part is returned alone, so no trailing space is added.
    if (libraryVersions.isEmpty()) {
      return userAgent;
    }
    // The registry part follows a single space: fixed part "x/1" and one registered "kotlin/1.9.0"
    // give "x/1 kotlin/1.9.0".
    return userAgent + ' ' + toUserAgent(this.registrar.getRegisteredVersions());
  }
}
