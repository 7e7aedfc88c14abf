/*
 * success, error and endOfStream all feed one ordered list through enqueue. maybeFlush drains that
 * list to the delegate on each new event and whenever setDelegate is called. Errors are wrapped in
 * ErrorEvent and the end is a private marker object, so all three kinds can share the list and
 * keep their order.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * An event sink that keeps events while Dart is not listening and hands them on, in order, once a
 * delegate sink is set. After endOfStream no further event is taken.
 */
final class QueuingDataEventSink implements EventChannel.EventSink {
  /**
   * Compared by identity, so no event value passed by a caller can be mistaken for the end.
   */
  private static final Object END_OF_STREAM = new Object();

  private static final class ErrorEvent {
    final String code;
    final String message;
    final Object details;

    ErrorEvent(String code, String message, Object details) {
      this.code = code;
      this.message = message;
      this.details = details;
    }
  }

  @Nullable private EventChannel.EventSink delegate;
  private final List<Object> eventQueue = new ArrayList<>();
  private boolean done;

  public void setDelegate(@Nullable EventChannel.EventSink delegate) {
    this.delegate = delegate;
    maybeFlush();
  }

  @Override
  public void success(Object event) {
    enqueue(event);
  }

  @Override
  public void error(String code, String message, Object details) {
    enqueue(new ErrorEvent(code, message, details));
  }

  @Override
  public void endOfStream() {
    enqueue(END_OF_STREAM);
    // Set after the marker is queued, so the marker itself is still delivered while any later
    // event is dropped.
    done = true;
  }

  private void enqueue(Object event) {
    if (done) {
      return;
    }
    eventQueue.add(event);
    maybeFlush();
  }

  private void maybeFlush() {
    // With no delegate, events stay queued. Setting the delegate back to null makes later events
    // queue again until a new one is set.
    if (delegate == null) {
      return;
    }
    for (Object event : eventQueue) {
      if (event == END_OF_STREAM) {
        delegate.endOfStream();
      } else if (event instanceof ErrorEvent) {
        ErrorEvent error = (ErrorEvent) event;
        delegate.error(error.code, error.message, error.details);
      } else {
        delegate.success(event);
      }
    }
    eventQueue.clear();
  }
}
