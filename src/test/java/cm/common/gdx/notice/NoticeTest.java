package cm.common.gdx.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cm.common.gdx.GdxFakes;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeTest {

	public static class RaceProducer extends AppHandler {
		public static final String EVENT_FINISHED = getNoticePrefix(RaceProducer.class) + "EVENT_FINISHED";
	}

	private final List<String> received = new ArrayList<String>();
	private final NoticeConsumer consumer = new NoticeConsumer() {
		@Override
		public void consumeNotice(Notice notice) {
			received.add(notice.getId() + "=" + notice.getArg(0));
		}
	};
	private App app;
	private RaceProducer producer;

	@Before
	public void setUp() {
		GdxFakes.install(0.1f, new File("target"));
		producer = new RaceProducer();
		app = new App(new Runnable() {
			@Override
			public void run() {
				App.put(producer);
			}
		}) {
			@Override
			protected void setupPoolComponents() {
			}
		};
		app.create();
	}

	@After
	public void tearDown() {
		app.dispose();
		GdxFakes.uninstall();
	}

	@Test
	public void noticesReachConsumersUntilTheyAreRemoved() {
		NoticeHandler.consumeEventsFor(consumer, RaceProducer.class);
		producer.fireNotice(RaceProducer.EVENT_FINISHED, 12);
		NoticeHandler.removeConsumeEventsFor(consumer, RaceProducer.class);
		producer.fireNotice(RaceProducer.EVENT_FINISHED, 13);

		assertEquals(1, received.size());
		assertEquals(RaceProducer.EVENT_FINISHED + "=12", received.get(0));
	}

	@Test
	public void registerToAllReachesEveryHandlerAndProducersAreFoundByTheirEventConstant() {
		App.registerToAll(consumer);
		producer.fireNotice(RaceProducer.EVENT_FINISHED, 1);

		assertEquals(1, received.size());
		assertSame(producer, App.findProducer(RaceProducer.EVENT_FINISHED));
		// names are matched by identity, not by equal text
		assertNull(App.findProducer(new String(RaceProducer.EVENT_FINISHED)));
	}
}
