package app.media;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import inject.LazyValue;
import providers.LateProvider;

import static org.junit.Assert.assertEquals;

/** Kind 23: a value provided late reaches the handler that waits for it. */
public class DispatchTaskTest {
  @Test
  public void providingTheValueRunsTheWaitingHandler() {
    LateProvider provider = new LateProvider();
    List<Object> seen = new ArrayList<>();
    provider.pendingHandler = () -> seen.add(provider.get());
    new DispatchTask(23, provider, (LazyValue) () -> "token").run();
    assertEquals(List.of("token"), seen);
  }
}
