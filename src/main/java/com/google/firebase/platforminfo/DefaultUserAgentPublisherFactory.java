/*
 * Creates DefaultUserAgentPublisher instances for the component runtime. It passes the container's
 * LibraryVersion set and the process-wide registrar. getInstance always hands out the single
 * instance made here, and the private constructor keeps it single.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class DefaultUserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {
  /**
   * It is stateless, so one shared instance serves every container.
   */
  private static final DefaultUserAgentPublisherFactory instance = new DefaultUserAgentPublisherFactory();

  private DefaultUserAgentPublisherFactory() {
  }

  public static ComponentFactory<UserAgentPublisher> getInstance() {
    return instance;
  }

  @Override
  public UserAgentPublisher create(ComponentContainer container) {
    // The container's set is read once here and becomes the publisher's fixed text.
    return new DefaultUserAgentPublisher(
        container.setOf(LibraryVersion.class),
        GlobalLibraryVersionRegistrar.getInstance());
  }
}
