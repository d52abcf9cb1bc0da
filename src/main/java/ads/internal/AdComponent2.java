/*
 * Builds the object graph for one ad from a parent component and its config, view and signals
 * modules, and exposes the resulting event sources, presenter, lifecycle and assembly through the
 * AdComponent overrides. The constructor creates every provider up front in a fixed order. Shared
 * building blocks come first: payload, time source, tracker pieces, viewability monitor and
 * pingers. Then come per-event listener bindings, then ProviderSet collections that merge
 * parent-supplied listeners with local ones, then one event source per set. Later steps reuse
 * earlier fields, so the order of assignments matters. Accessors call get on stored providers,
 * except adAssembly, which builds new objects on each call.
 */
package ads.internal;

import android.content.Context;
import android.view.View;

import java.util.Set;

import org.json.JSONObject;

// Wires the listener sets and event sources of a single ad.
public final class AdComponent2 extends AdComponent {
    /**
     * Parent component whose static accessors supply the context, view context, options and the
     * parent's listener sets; module.root gives RootComponent its executors, clock, clients and
     * device data.
     */
    public final ParentComponent module;
    /**
     * Created with the component and handed to the load listener, the ad-data visibility listener
     * and the overlay forwarder listener, so those three bindings receive this same instance.
     */
    public final AdListenerModule eventBus = new AdListenerModule();
    /**
     * Source of the payload, request info and ad unit info through factories in the constructor,
     * and read again directly by adAssembly, which also takes the ad format from it.
     */
    public final AdConfigModule config;
    /**
     * Supplies the ad view, container view, web view, view binding and view extras, and is the
     * module argument of many listener factories below.
     */
    public final ViewModule viewHolder;
    /**
     * Read only by adAssembly, which calls provideSignals on every call.
     */
    public final SignalsModule signalsProvider;
    /**
     * Created in the constructor and used only as the module argument of ClickHandlerFactory.
     */
    public final ClickHandlerModule pool;
    /**
     * Created in the constructor and used only as the module argument of
     * ViewSignalsListenerFactory.
     */
    public final SignalsCollectorModule rendererCache;
    /**
     * Built from config without Memoizer.memoize, unlike most providers here, and passed into many
     * of the factories below, from tracker config to the consent source.
     */
    public ValueProvider<AdPayload> payloadProvider;
    /**
     * Raw ValueProvider assigned inside the loadListenerProvider expression and reused later by
     * adDataVisibilityListener.
     */
    public ValueProvider adDataProvider;
    public ValueProvider<ListenerBinding<LoadListener>> loadListenerProvider;
    public ValueProvider<TimeSource> timeSourceProvider;
    public ValueProvider<JSONObject> jsonConfigProvider;
    public ValueProvider<TrackerConfig> trackerConfigProvider;
    public ValueProvider<TrackerStore> trackerStoreProvider;
    public ValueProvider<TrackerScheduler> trackerSchedulerProvider;
    public ValueProvider<ViewTracker> viewTrackerProvider;
    public ValueProvider<Set<ListenerBinding<LoadListener>>> viewTrackerLoadListeners;
    public ValueProvider<Set<ListenerBinding<LoadListener>>> loadListeners;
    public ValueProvider<LoadEventSource> activityTracker;
    public ValueProvider<EventMonitor> clockSource;
    public ValueProvider<ListenerBinding<ImpressionListener>> monitorImpressionListener;
    public ValueProvider<RequestInfo> timeProvider2;
    public ValueProvider<AdUnitInfo> uidProvider;
    public ValueProvider<AdUnitMetadata> infoProvider;
    public ValueProvider<View> adViewProvider;
    public ValueProvider<ViewabilityMonitor> eventListener;
    public ValueProvider<ListenerBinding<ImpressionListener>> viewabilityImpressionListener;
    public ValueProvider<PingReporter> pingReporterProvider;
    public ValueProvider<EventPinger> eventPingerProvider;
    public ValueProvider<ListenerBinding<AdEventListener>> pingAdEventListener;
    public ValueProvider<ListenerBinding<AdEventListener>> monitorAdEventListener;
    public ValueProvider<ListenerBinding<MetadataListener>> monitorMetadataListener;
    public ValueProvider<Set<ListenerBinding<MetadataListener>>> metadataListeners;
    public ValueProvider<MetadataEventSource> metadataEventSource;
    public ValueProvider<ListenerBinding<AdEventListener>> metadataAdEventListener;
    public ValueProvider<ListenerBinding<AdEventListener>> viewabilityAdEventListener;
    public ValueProvider<Set<ListenerBinding<AdEventListener>>> viewTrackerAdEventListeners;
    public ValueProvider<Set<ListenerBinding<AdEventListener>>> adEventListeners;
    public ValueProvider<AdEventSource> loaderFactory;
    public ValueProvider<AdEventRelay> adEventRelay;
    public ValueProvider<Set<ListenerBinding<ImpressionListener>>> relayImpressionListeners;
    public ValueProvider<ViewEventCounter> viewEventCounter;
    public ValueProvider<View> containerViewProvider;
    public ValueProvider<ViewExposureTracker> playerProvider;
    public ValueProvider<ListenerBinding<ImpressionListener>> exposureImpressionListener;
    public ValueProvider<Set<ListenerBinding<ImpressionListener>>> impressionListeners;
    public ValueProvider<ImpressionEventSource> adSettings;
    public ValueProvider<ListenerBinding<ClickListener>> pingClickListener;
    public ValueProvider<ListenerBinding<ClickListener>> monitorClickListener;
    public ValueProvider<ListenerBinding<ClickListener>> viewabilityClickListener;
    public ValueProvider<Set<ListenerBinding<ClickListener>>> clickListeners;
    public ValueProvider<ClickEventSource> headerBuilder;
    public ValueProvider<RenderTracker> cookieHandler;
    public ValueProvider<ListenerBinding<RenderListener>> trackerRenderListener;
    public ValueProvider<Set<ListenerBinding<RenderListener>>> renderListeners;
    public ValueProvider<RenderEventSource> touchHandler;
    public ValueProvider<ListenerBinding<VisibilityListener>> adDataVisibilityListener;
    public ValueProvider<ListenerBinding<VisibilityListener>> viewabilityVisibilityListener;
    public ValueProvider<AdWebView> webView;
    public ValueProvider<WebViewEventBridge> playerRenderer;
    public ValueProvider<ListenerBinding<VisibilityListener>> bridgeVisibilityListener;
    public ValueProvider<ListenerBinding<VisibilityListener>> viewVisibilityListener;
    public ValueProvider<Set<ListenerBinding<VisibilityListener>>> visibilityListeners;
    public ValueProvider<VisibilityEventSource> adPolicy;
    public ValueProvider<ImpressionForwarder> deviceLoader;
    public ValueProvider<ListenerBinding<app.vendor.mobile.sdk.client.api.overlay.OverlayListener>> forwarderOverlayListener;
    public ValueProvider<ListenerBinding<app.vendor.mobile.sdk.client.api.overlay.OverlayListener>> monitorOverlayListener;
    public ValueProvider<ListenerBinding<app.vendor.mobile.sdk.client.api.overlay.OverlayListener>> bridgeOverlayListener;
    public ValueProvider<Set<ListenerBinding<app.vendor.mobile.sdk.client.api.overlay.OverlayListener>>> overlayListeners;
    public ValueProvider<OverlayEventSource> sessionTracker;
    public ValueProvider<Set<ListenerBinding<app.vendor.mobile.sdk.client.events.AppEventListener>>> appEventListeners;
    public ValueProvider<AppEventSource> outputSink;
    public ValueProvider<ListenerBinding<ExposureListener>> pingExposureListener;
    public ValueProvider<Set<ListenerBinding<ExposureListener>>> relayExposureListeners;
    public ValueProvider<Set<ListenerBinding<ExposureListener>>> exposureListeners;
    public ValueProvider<ExposureEventSource> analyticsReporter;
    public ValueProvider<ListenerBinding<FailureListener>> monitorFailureListener;
    public ValueProvider<ListenerBinding<FailureListener>> viewabilityFailureListener;
    public ValueProvider<Set<ListenerBinding<FailureListener>>> relayFailureListeners;
    public ValueProvider<Set<ListenerBinding<FailureListener>>> failureListeners;
    public ValueProvider<FailureEventSource> videoController;
    public ValueProvider<ListenerBinding<RetryListener>> pingRetryListener;
    public ValueProvider<Set<ListenerBinding<RetryListener>>> retryListeners;
    public ValueProvider<FailureReporter> overlayController;
    public ValueProvider<Set<ListenerBinding<ConsentListener>>> viewTrackerConsentListeners;
    public ValueProvider<Set<ListenerBinding<ConsentListener>>> consentListeners;
    public ValueProvider<ConsentEventSource> cookieSyncer;
    public ValueProvider<ViewSignalsListener> signalsCollector;
    public ValueProvider<app.vendor.mobile.sdk.client.api.ClickHandler> clickHandlerProvider;
    public ValueProvider<ListenerBinding<UnloadListener>> viewUnloadListener;
    public ValueProvider<Set<ListenerBinding<UnloadListener>>> unloadListeners;
    public ValueProvider<UnloadEventSource> jsBridge;
    public ValueProvider<AdPresenter> bannerManager;
    public ValueProvider<ContentMonitor> requestProvider;
    public ValueProvider<Set<ListenerBinding<ContentListener>>> monitorContentListeners;
    public ValueProvider<Set<ListenerBinding<ContentListener>>> contentListeners;
    public ValueProvider<ContentEventSource> reportSender;
    public ValueProvider<AdLifecycle> bannerFetcher;

    /**
     * A field read before its own assignment still holds null, so each factory call must come
     * after the lines that set the fields it receives. Fields such as adDataProvider,
     * viewTrackerProvider, clockSource, eventListener, adEventRelay and playerRenderer are
     * assigned inside the argument list where they are first needed, and later lines depend on
     * that.
     */
    public AdComponent2(ParentComponent module, AdConfigModule config, ViewModule viewHolder, SignalsModule signalsProvider) {
        this.module = module;
        this.config = config;
        this.viewHolder = viewHolder;
        this.signalsProvider = signalsProvider;
        this.pool = new ClickHandlerModule();
        this.rendererCache = new SignalsCollectorModule();
        payloadProvider = AdPayloadFactory.create(config);
        // adDataProvider is set inside this expression, so the load listener and, further down,
        // adDataVisibilityListener get the same memoized provider built from the context, payload
        // and root request executor.
        loadListenerProvider = Memoizer.memoize(LoadListenerFactory.create(eventBus, adDataProvider = Memoizer.memoize(AdDataFactory.create(ParentComponent.context(module), payloadProvider, RootComponent.requestExecutor(module.root)))));
        // Time source built from the root clock; the tracker scheduler and the view tracker both
        // take it.
        timeSourceProvider = Memoizer.memoize(TimeSourceFactory.create(RootComponent.clock(module.root)));
        jsonConfigProvider = Memoizer.memoize(JsonConfigFactory.create(payloadProvider));
        // Tracker config combines the payload, version info, the JSON config from the line above
        // and a fresh uptime clock, so jsonConfigProvider must already be assigned.
        trackerConfigProvider = Memoizer.memoize(TrackerConfigFactory.create(payloadProvider, RootComponent.versionInfo(module.root), jsonConfigProvider, UptimeClockFactory.create()));
        trackerStoreProvider = Memoizer.memoize(TrackerStoreFactory.create(ParentComponent.viewContext(module), trackerConfigProvider));
        // Store and scheduler both depend on trackerConfigProvider; the scheduler also takes the
        // time source and a direct executor cast to a raw ValueProvider.
        trackerSchedulerProvider = Memoizer.memoize(TrackerSchedulerFactory.create(trackerConfigProvider, timeSourceProvider, (ValueProvider) DirectExecutorFactory.create()));
        // viewTrackerProvider is assigned inside this call and reused later for the ad-event and
        // consent listener sets and by the presenter, so this line must stay ahead of them.
        viewTrackerLoadListeners = Memoizer.memoize(ViewTrackerLoadListenersFactory.create(viewTrackerProvider = Memoizer.memoize(ViewTrackerFactory.create(timeSourceProvider, trackerStoreProvider, RootComponent.uiExecutor(module.root), trackerSchedulerProvider, RootComponent.viewTrackerOptions(module.root))), (ValueProvider) MainExecutorFactory.create(), jsonConfigProvider));
        // The builder arguments, 1 and 3, equal the counts of addProvider and addSetProvider calls
        // that follow; every set built in this constructor keeps that match, so adding or removing
        // a listener changes the numbers.
        ProviderSetBuilder loadSet = ProviderSet.builder(1, 3);
        loadSet.addSetProvider(ParentComponent.baseLoadListeners(module));
        loadSet.addSetProvider(ParentComponent.extraLoadListeners(module));
        loadSet.addProvider(loadListenerProvider);
        loadSet.addSetProvider(viewTrackerLoadListeners);
        // loadListeners merges the parent's two load sets, the local load listener and the view
        // tracker's set; activityTracker wraps it as the LoadEventSource returned by
        // loadEventSource and passed to the presenter and the content monitor.
        activityTracker = Memoizer.memoize(LoadEventSourceFactory.create(loadListeners = loadSet.build()));
        // clockSource, an EventMonitor, is assigned here and also backs the monitor bindings for
        // ad events, metadata, clicks, overlays and failures, each of which runs on the root UI
        // executor like this one.
        monitorImpressionListener = Memoizer.memoize(MonitorImpressionListenerFactory.create(clockSource = Memoizer.memoize(EventMonitorFactory.create()), RootComponent.uiExecutor(module.root)));
        // Request info and ad unit info on the next line come straight from config without
        // memoization.
        timeProvider2 = RequestInfoFactory.create(config);
        uidProvider = AdUnitInfoFactory.create(config);
        // Ad unit metadata combines the app context, device info, payload and ad unit info; the
        // viewability monitor below consumes it.
        infoProvider = Memoizer.memoize(AdUnitMetadataFactory.create(RootComponent.applicationContext(module.root), RootComponent.deviceInfo(module.root), payloadProvider, uidProvider));
        adViewProvider = AdViewFactory.create(viewHolder);
        // eventListener holds the ViewabilityMonitor built from contexts, executors, request info,
        // payload, options, metadata, the ad view, configuration, reporter and screen info. Its
        // impression, ad event, click, visibility and failure bindings all reuse it and run on the
        // main executor.
        viewabilityImpressionListener = ViewabilityImpressionListenerFactory.create(eventListener = Memoizer.memoize(ViewabilityMonitorFactory.create(ParentComponent.viewContext(module), (ValueProvider) MainExecutorFactory.create(), RootComponent.scheduledExecutor(module.root), timeProvider2, payloadProvider, ParentComponent.viewabilityOptions(module), infoProvider, adViewProvider, RootComponent.configuration(module.root),
                ParentComponent.viewabilityReporter(module), RootComponent.screenInfo(module.root))), (ValueProvider) MainExecutorFactory.create());
        // Two ping paths are built for the same request: this PingReporter with the http and ping
        // clients, and the EventPinger on the next line with the http client, URL pinger and
        // pinger options. The ping listeners for ad events, clicks, exposure and retries each take
        // both.
        pingReporterProvider = Memoizer.memoize(PingReporterFactory.create(ParentComponent.viewContext(module), RootComponent.httpClient(module.root), RootComponent.pingClient(module.root), timeProvider2, payloadProvider, RootComponent.applicationContext(module.root)));
        eventPingerProvider = Memoizer.memoize(EventPingerFactory.create(ParentComponent.viewContext(module), RootComponent.httpClient(module.root), timeProvider2, payloadProvider, RootComponent.applicationContext(module.root), RootComponent.urlPinger(module.root), ParentComponent.pingerOptions(module)));
        pingAdEventListener = Memoizer.memoize(PingAdEventListenerFactory.create(pingReporterProvider, (ValueProvider) MainExecutorFactory.create(), eventPingerProvider));
        monitorAdEventListener = Memoizer.memoize(MonitorAdEventListenerFactory.create(clockSource, RootComponent.uiExecutor(module.root)));
        monitorMetadataListener = Memoizer.memoize(MonitorMetadataListenerFactory.create(clockSource, RootComponent.uiExecutor(module.root)));
        // One binding and one set, matching the builder arguments.
        ProviderSetBuilder metadataSet = ProviderSet.builder(1, 1);
        metadataSet.addSetProvider(ParentComponent.baseMetadataListeners(module));
        metadataSet.addProvider(monitorMetadataListener);
        // metadataEventSource is assigned here from the metadata set and payload, and is then
        // wrapped as a listener, so this source is also registered in the ad event set below.
        metadataAdEventListener = MetadataAdEventListenerFactory.create(metadataEventSource = Memoizer.memoize(MetadataEventSourceFactory.create(metadataListeners = metadataSet.build(), payloadProvider)), (ValueProvider) MainExecutorFactory.create());
        viewabilityAdEventListener = ViewabilityAdEventListenerFactory.create(eventListener, (ValueProvider) MainExecutorFactory.create());
        viewTrackerAdEventListeners = Memoizer.memoize(ViewTrackerAdEventListenersFactory.create(viewTrackerProvider, (ValueProvider) MainExecutorFactory.create(), jsonConfigProvider));
        // Six single bindings and three sets, matching the builder arguments. The single bindings
        // are the parent SDK and app listeners plus the ping, monitor, metadata and viewability
        // listeners; the sets are the parent's two sets and the view tracker's set.
        ProviderSetBuilder adEventSet = ProviderSet.builder(6, 3);
        adEventSet.addProvider(ParentComponent.sdkAdEventListener(module));
        adEventSet.addProvider(ParentComponent.appAdEventListener(module));
        adEventSet.addSetProvider(ParentComponent.baseAdEventListeners(module));
        adEventSet.addSetProvider(ParentComponent.extraAdEventListeners(module));
        adEventSet.addProvider(pingAdEventListener);
        adEventSet.addProvider(monitorAdEventListener);
        adEventSet.addProvider(metadataAdEventListener);
        adEventSet.addProvider(viewabilityAdEventListener);
        adEventSet.addSetProvider(viewTrackerAdEventListeners);
        // Evaluated inside-out: adEventListeners is built and wrapped as loaderFactory, the
        // AdEventSource returned by adEventSource. That source feeds adEventRelay, which is reused
        // later for the relay exposure and failure sets. relayImpressionListeners then comes from
        // the view holder and the relay.
        relayImpressionListeners = RelayImpressionListenersFactory.create(viewHolder, adEventRelay = Memoizer.memoize(AdEventRelayFactory.create(loaderFactory = Memoizer.memoize(AdEventSourceFactory.create(adEventListeners = adEventSet.build())), payloadProvider, RootComponent.scheduledExecutor(module.root), (ValueProvider) MainExecutorFactory.create())));
        viewEventCounter = ViewEventCounterFactory.create(viewHolder, ParentComponent.viewContext(module), ParentComponent.viewOptions(module));
        containerViewProvider = ContainerViewFactory.create(viewHolder);
        // playerProvider holds the exposure tracker, built from the view event counter, view
        // context, display metrics, container view and a fresh view state; its impression binding
        // runs on the main executor.
        exposureImpressionListener = ExposureImpressionListenerFactory.create(viewHolder, playerProvider = Memoizer.memoize(ViewExposureTrackerFactory.create(viewEventCounter, ParentComponent.viewContext(module), RootComponent.displayMetrics(module.root), containerViewProvider, ViewStateFactory.create())), (ValueProvider) MainExecutorFactory.create());
        // Four single bindings and three sets, as the builder arguments state.
        ProviderSetBuilder impressionSet = ProviderSet.builder(4, 3);
        impressionSet.addProvider(ParentComponent.sdkImpressionListener(module));
        impressionSet.addSetProvider(ParentComponent.baseImpressionListeners(module));
        impressionSet.addSetProvider(ParentComponent.extraImpressionListeners(module));
        impressionSet.addProvider(monitorImpressionListener);
        impressionSet.addProvider(viewabilityImpressionListener);
        impressionSet.addSetProvider(relayImpressionListeners);
        impressionSet.addProvider(exposureImpressionListener);
        // adSettings holds the ImpressionEventSource; besides impressionEventSource and the two
        // event bundles, it feeds the overlay forwarder and the presenter, so both must be built
        // after this line.
        adSettings = Memoizer.memoize(ImpressionEventSourceFactory.create(impressionListeners = impressionSet.build()));
        pingClickListener = Memoizer.memoize(PingClickListenerFactory.create(pingReporterProvider, (ValueProvider) MainExecutorFactory.create(), eventPingerProvider));
        monitorClickListener = Memoizer.memoize(MonitorClickListenerFactory.create(clockSource, RootComponent.uiExecutor(module.root)));
        viewabilityClickListener = ViewabilityClickListenerFactory.create(eventListener, (ValueProvider) MainExecutorFactory.create());
        // Five bindings and two sets: the SDK, app, ping, monitor and viewability click listeners
        // plus the parent's two click sets.
        ProviderSetBuilder clickSet = ProviderSet.builder(5, 2);
        clickSet.addProvider(ParentComponent.sdkClickListener(module));
        clickSet.addProvider(ParentComponent.appClickListener(module));
        clickSet.addSetProvider(ParentComponent.baseClickListeners(module));
        clickSet.addSetProvider(ParentComponent.extraClickListeners(module));
        clickSet.addProvider(pingClickListener);
        clickSet.addProvider(monitorClickListener);
        clickSet.addProvider(viewabilityClickListener);
        // headerBuilder holds the ClickEventSource used by clickEventSource, both event bundles
        // and the presenter.
        headerBuilder = Memoizer.memoize(ClickEventSourceFactory.create(clickListeners = clickSet.build()));
        // cookieHandler holds the RenderTracker built from payload and device info; its binding
        // joins the parent's render set below.
        trackerRenderListener = TrackerRenderListenerFactory.create(cookieHandler = Memoizer.memoize(RenderTrackerFactory.create(payloadProvider, RootComponent.deviceInfo(module.root))), (ValueProvider) MainExecutorFactory.create());
        ProviderSetBuilder renderSet = ProviderSet.builder(1, 1);
        renderSet.addSetProvider(ParentComponent.baseRenderListeners(module));
        renderSet.addProvider(trackerRenderListener);
        // touchHandler holds the RenderEventSource returned by renderEventSource.
        touchHandler = Memoizer.memoize(RenderEventSourceFactory.create(renderListeners = renderSet.build()));
        adDataVisibilityListener = Memoizer.memoize(AdDataVisibilityListenerFactory.create(eventBus, adDataProvider));
        viewabilityVisibilityListener = ViewabilityVisibilityListenerFactory.create(eventListener, (ValueProvider) MainExecutorFactory.create());
        webView = AdWebViewFactory.create(viewHolder);
        // playerRenderer, a WebViewEventBridge over the ad web view, is assigned here and reused
        // by the bridge overlay listener further down.
        bridgeVisibilityListener = BridgeVisibilityListenerFactory.create(viewHolder, playerRenderer = Memoizer.memoize(WebViewEventBridgeFactory.create(ParentComponent.viewContext(module), webView, payloadProvider, RootComponent.versionInfo(module.root), ViewStateFactory.create())));
        viewVisibilityListener = ViewVisibilityListenerFactory.create(viewHolder, ParentComponent.context(module), RootComponent.versionInfo(module.root), payloadProvider, ParentComponent.viewOptions(module));
        // Eight single bindings and three sets, the largest set in the component; four bindings
        // and all three sets come from the parent.
        ProviderSetBuilder visibilitySet = ProviderSet.builder(8, 3);
        visibilitySet.addProvider(ParentComponent.sdkVisibilityListener(module));
        visibilitySet.addProvider(ParentComponent.appVisibilityListener(module));
        visibilitySet.addProvider(ParentComponent.mediationVisibilityListener(module));
        visibilitySet.addSetProvider(ParentComponent.baseVisibilityListeners(module));
        visibilitySet.addSetProvider(ParentComponent.extraVisibilityListeners(module));
        visibilitySet.addSetProvider(ParentComponent.mediationVisibilityListeners(module));
        visibilitySet.addProvider(ParentComponent.reportingVisibilityListener(module));
        visibilitySet.addProvider(adDataVisibilityListener);
        visibilitySet.addProvider(viewabilityVisibilityListener);
        visibilitySet.addProvider(bridgeVisibilityListener);
        visibilitySet.addProvider(viewVisibilityListener);
        // adPolicy holds the VisibilityEventSource used by both event bundles and by the event
        // context in adAssembly.
        adPolicy = Memoizer.memoize(VisibilityEventSourceFactory.create(visibilityListeners = visibilitySet.build()));
        // deviceLoader is built on adSettings, so this line needs the impression source from
        // above; the forwarder's overlay binding also takes eventBus.
        forwarderOverlayListener = ForwarderOverlayListenerFactory.create(eventBus, deviceLoader = Memoizer.memoize(ImpressionForwarderFactory.create(adSettings)));
        monitorOverlayListener = Memoizer.memoize(MonitorOverlayListenerFactory.create(clockSource, RootComponent.uiExecutor(module.root)));
        bridgeOverlayListener = BridgeOverlayListenerFactory.create(viewHolder, playerRenderer);
        // Three bindings and the parent's one overlay set; sessionTracker wraps the result as the
        // OverlayEventSource used by the bundles, the presenter and the lifecycle.
        ProviderSetBuilder overlaySet = ProviderSet.builder(3, 1);
        overlaySet.addSetProvider(ParentComponent.baseOverlayListeners(module));
        overlaySet.addProvider(forwarderOverlayListener);
        overlaySet.addProvider(monitorOverlayListener);
        overlaySet.addProvider(bridgeOverlayListener);
        sessionTracker = Memoizer.memoize(OverlayEventSourceFactory.create(overlayListeners = overlaySet.build()));
        // Zero bindings and one set: app event listeners come only from the parent.
        ProviderSetBuilder appEventSet = ProviderSet.builder(0, 1);
        appEventSet.addSetProvider(ParentComponent.baseAppEventListeners(module));
        outputSink = Memoizer.memoize(AppEventSourceFactory.create(appEventListeners = appEventSet.build()));
        pingExposureListener = Memoizer.memoize(PingExposureListenerFactory.create(pingReporterProvider, (ValueProvider) MainExecutorFactory.create(), eventPingerProvider));
        // The relay exposure set and, below, the relay failure set both reuse adEventRelay from
        // the ad event wiring.
        relayExposureListeners = RelayExposureListenersFactory.create(viewHolder, adEventRelay);
        ProviderSetBuilder exposureSet = ProviderSet.builder(1, 1);
        exposureSet.addProvider(pingExposureListener);
        exposureSet.addSetProvider(relayExposureListeners);
        // analyticsReporter holds the ExposureEventSource passed in both event bundles.
        analyticsReporter = Memoizer.memoize(ExposureEventSourceFactory.create(exposureListeners = exposureSet.build()));
        monitorFailureListener = Memoizer.memoize(MonitorFailureListenerFactory.create(clockSource, RootComponent.uiExecutor(module.root)));
        viewabilityFailureListener = ViewabilityFailureListenerFactory.create(eventListener, (ValueProvider) MainExecutorFactory.create());
        relayFailureListeners = RelayFailureListenersFactory.create(viewHolder, adEventRelay);
        ProviderSetBuilder failureSet = ProviderSet.builder(2, 2);
        failureSet.addSetProvider(ParentComponent.baseFailureListeners(module));
        failureSet.addProvider(monitorFailureListener);
        failureSet.addProvider(viewabilityFailureListener);
        failureSet.addSetProvider(relayFailureListeners);
        // videoController holds the FailureEventSource and, unlike the other event sources, is not
        // wrapped in Memoizer.memoize; in this class only the failure reporter consumes it.
        videoController = FailureEventSourceFactory.create(failureListeners = failureSet.build());
        pingRetryListener = Memoizer.memoize(PingRetryListenerFactory.create(pingReporterProvider, (ValueProvider) MainExecutorFactory.create(), eventPingerProvider));
        ProviderSetBuilder retrySet = ProviderSet.builder(1, 0);
        retrySet.addProvider(pingRetryListener);
        // The retry set is cast to ProviderSet and handed to the failure reporter together with
        // the failure source and the main executor.
        ProviderSet retryListenerSet = (ProviderSet) (retryListeners = retrySet.build());
        overlayController = Memoizer.memoize(FailureReporterFactory.create(videoController, retryListenerSet, (ValueProvider) MainExecutorFactory.create()));
        viewTrackerConsentListeners = Memoizer.memoize(ViewTrackerConsentListenersFactory.create(viewTrackerProvider, (ValueProvider) MainExecutorFactory.create(), jsonConfigProvider));
        ProviderSetBuilder consentSet = ProviderSet.builder(0, 2);
        consentSet.addSetProvider(ParentComponent.baseConsentListeners(module));
        consentSet.addSetProvider(viewTrackerConsentListeners);
        consentListeners = consentSet.build();
        // Consent listeners come only from sets; the consent source also takes the context and
        // payload, and the presenter receives it as cookieSyncer.
        cookieSyncer = Memoizer.memoize(ConsentEventSourceFactory.create(ParentComponent.context(module), consentListeners, payloadProvider));
        // The signals listener is built from rendererCache and shared by the click handler, built
        // from pool, and by the presenter.
        signalsCollector = Memoizer.memoize(ViewSignalsListenerFactory.create(rendererCache, ParentComponent.context(module), RootComponent.versionInfo(module.root), payloadProvider, RootComponent.signalsOptions(module.root)));
        clickHandlerProvider = Memoizer.memoize(ClickHandlerFactory.create(pool, ParentComponent.context(module), signalsCollector));
        viewUnloadListener = ViewUnloadListenerFactory.create(viewHolder, RootComponent.uiExecutor(module.root));
        ProviderSetBuilder unloadSet = ProviderSet.builder(1, 1);
        unloadSet.addSetProvider(ParentComponent.baseUnloadListeners(module));
        unloadSet.addProvider(viewUnloadListener);
        // jsBridge holds the UnloadEventSource given to the presenter; the view unload binding
        // runs on the root UI executor.
        jsBridge = Memoizer.memoize(UnloadEventSourceFactory.create(unloadListeners = unloadSet.build()));
        // The presenter takes most event sources above plus root services, so it has to come after
        // all of them; adPresenter returns what this provider yields.
        bannerManager = Memoizer.memoize(AdPresenterFactory.create(headerBuilder, adSettings, ParentComponent.presenterOptions(module), sessionTracker, ParentComponent.metadataHolder(module), RootComponent.uiExecutor(module.root), cookieSyncer, viewTrackerProvider, clickHandlerProvider, activityTracker, signalsCollector, RootComponent.configuration(module.root), jsBridge,
                RootComponent.applicationContext(module.root), RootComponent.deviceInfo(module.root), RootComponent.pingClient(module.root), RootComponent.urlPinger(module.root)));
        // requestProvider holds the ContentMonitor built on activityTracker, and its listener set
        // is the only set in the content source.
        monitorContentListeners = MonitorContentListenersFactory.create(requestProvider = Memoizer.memoize(ContentMonitorFactory.create(activityTracker)));
        ProviderSetBuilder contentSet = ProviderSet.builder(0, 1);
        contentSet.addSetProvider(monitorContentListeners);
        // contentSource aliases reportSender as a raw ValueProvider for the lifecycle factory.
        ValueProvider contentSource = reportSender = Memoizer.memoize(ContentEventSourceFactory.create(contentListeners = contentSet.build()));
        // bannerFetcher combines the overlay source and the content source into the AdLifecycle
        // returned by adLifecycle.
        bannerFetcher = Memoizer.memoize(AdLifecycleFactory.create(sessionTracker, contentSource));
    }

    /**
     * Each of these accessors delegates to get on the provider field assigned for that type in the
     * constructor.
     */
    @Override
    public final LoadEventSource loadEventSource() {
        return activityTracker.get();
    }

    @Override
    public final ImpressionEventSource impressionEventSource() {
        return adSettings.get();
    }

    @Override
    public final ClickEventSource clickEventSource() {
        return headerBuilder.get();
    }

    @Override
    public final AdEventSource adEventSource() {
        return loaderFactory.get();
    }

    @Override
    public final RenderEventSource renderEventSource() {
        return touchHandler.get();
    }

    @Override
    public final FullScreenEventBundle fullScreenEvents() {
        // Takes the same nine arguments in the same order as bannerEvents, differing only in
        // bundle type; the metadata holder comes straight from the parent and is cast.
        return new FullScreenEventBundle(headerBuilder.get(), loaderFactory.get(), adSettings.get(), adPolicy.get(), (AdMetadataHolder) ParentComponent.metadataHolder(module).get(), sessionTracker.get(), outputSink.get(), analyticsReporter.get(),
                overlayController.get());
    }

    @Override
    public final BannerEventBundle bannerEvents() {
        return new BannerEventBundle(headerBuilder.get(), loaderFactory.get(), adSettings.get(), adPolicy.get(), (AdMetadataHolder) ParentComponent.metadataHolder(module).get(), sessionTracker.get(), outputSink.get(), analyticsReporter.get(),
                overlayController.get());
    }

    @Override
    public final AdAssembly adAssembly() {
        // Builds new AdEventContext, LoadStateHolder and PingSender objects on every call, reading
        // config directly through provide rather than through the provider fields.
        // AdPayloadFactory.provide runs twice, once for the context and once for the load state,
        // while the load source, visibility source and event monitor come from the shared
        // providers.
        return AdAssemblyFactory.provide(new AdEventContext(RequestInfoFactory.provide(config), AdPayloadFactory.provide(config), activityTracker.get(), adPolicy.get(), ParentComponent.sessionHolder(module).currentSession(),
                new LoadStateHolder(AdPayloadFactory.provide(config), AdFormatFactory.provide(config), (TaskQueue) ParentComponent.taskQueue(module).get()), clockSource.get()), (Context) ParentComponent.context(module).get(), viewHolder.provideViewBinding(), signalsProvider.provideSignals(),
                new PingSender((PingClient) RootComponent.pingClient(module.root).get(), RequestInfoFactory.provide(config), (UrlPinger) RootComponent.urlPinger(module.root).get()), ViewExtrasFactory.provide(viewHolder));
    }

    @Override
    public final AdPresenter adPresenter() {
        return bannerManager.get();
    }

    @Override
    public final AdLifecycle adLifecycle() {
        return bannerFetcher.get();
    }

    /**
     * Ignores the ConstructionMarker and delegates to the four-argument constructor.
     */
    public AdComponent2(ParentComponent module, AdConfigModule config, ViewModule viewHolder, SignalsModule signalsProvider, ConstructionMarker marker) {
        this(module, config, viewHolder, signalsProvider);
    }
}
