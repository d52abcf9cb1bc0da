/*
 * Builds and holds the ad SDK's object graph. The constructor creates one InstanceProvider per
 * service, each from a factory given the providers it depends on, and the overridden accessors
 * below call get() on those providers to hand out finished objects. Data starts at signalSource
 * and the parent and root configuration providers, flows into request, response, dispatch, service
 * and router objects, and these are wrapped as listener entries and merged with parent-supplied
 * listeners into ProviderSet collections, each of which feeds one settings or store object. The
 * gateway, eventBus, deviceInfo and networkState instances are created once here and passed to
 * several factories. Fields must be assigned in dependency order, because a factory only sees
 * providers already stored when its line runs.
 */
package ads.internal;

import android.content.Context;
import android.view.View;

import java.util.Set;

import org.json.JSONObject;

import ads.api.client.TrackerHandle;
import ads.api.client.events.ContextListener;
import ads.api.media.MediaEventListener;

/**
 * Every provider is a public, non-final field, so code holding this container can read or replace
 * any of them after construction.
 */
public final class ServiceContainer extends BaseComponent {
    /**
     * Created directly rather than through a factory, and handed only to TrackerHandleFactory.
     */
    public final AdDeviceInfo deviceInfo;
    /**
     * Handed only to TrackerStoreFactory, which builds trackerStoreProvider.
     */
    public final AdNetworkState networkState;
    /**
     * The one AdGateway is passed to AdRequestListenerFactory, GatewayRewardListenerFactory and
     * ContextListenerFactory, so the request, reward and context listener entries all work against
     * the same instance.
     */
    public final AdGateway gateway;
    /**
     * Created from the environment and not wrapped with ProviderCache.of; it is the input most
     * factories below take, so it is assigned before any of them.
     */
    public InstanceProvider<SignalData> signalSource;
    /**
     * Declared with a raw type, so values read from it are not checked against an element type
     * here.
     */
    public InstanceProvider signalProvider;
    public InstanceProvider<ListenerEntry<AdRequestListener>> adRequestProvider;
    public InstanceProvider<BidInfo> bidProvider;
    public InstanceProvider<JSONObject> jsonProvider;
    public InstanceProvider<RequestInfo> requestProvider;
    public InstanceProvider<AdFetcher> fetchProvider;
    public InstanceProvider<ResponseLoader> loaderProvider;
    public InstanceProvider<AdResponseHandler> responseProvider;
    public InstanceProvider<Set<ListenerEntry<AdRequestListener>>> listenerSetProvider;
    public InstanceProvider<AdRepository> storeProvider;
    public InstanceProvider<RepositoryAdapter> repositoryProvider;
    public InstanceProvider<ListenerEntry<AdRequestListener>> cacheProvider;
    public InstanceProvider<Set<ListenerEntry<AdRequestListener>>> cacheSetProvider;
    public InstanceProvider<AdSettings> settingsProvider;
    public InstanceProvider<AdClock> clockProvider;
    public InstanceProvider<ListenerEntry<TaskListener>> taskProvider;
    public InstanceProvider<AdTimer> timerProvider;
    public InstanceProvider<AdScheduler> schedulerProvider;
    public InstanceProvider<AdSession> sessionProvider;
    public InstanceProvider<View> viewProvider;
    public InstanceProvider<AdService> serviceProvider;
    public InstanceProvider<ListenerEntry<TaskListener>> serviceSetProvider;
    public InstanceProvider<AdDispatcher> dispatchProvider;
    public InstanceProvider<EventFactory> factoryProvider;
    public InstanceProvider<ListenerEntry<HookListener>> listenerProvider;
    public InstanceProvider<ListenerEntry<HookListener>> listenerSetProvider2;
    public InstanceProvider<ListenerEntry<TokenListener>> tokenProvider;
    public InstanceProvider<Set<ListenerEntry<TokenListener>>> tokenSetProvider;
    public InstanceProvider<TokenStore> tokenFactoryProvider;
    public InstanceProvider<ListenerEntry<HookListener>> hookProvider;
    public InstanceProvider<ListenerEntry<HookListener>> hookProvider2;
    public InstanceProvider<Set<ListenerEntry<HookListener>>> hookSetProvider;
    public InstanceProvider<Set<ListenerEntry<HookListener>>> hookSetProvider2;
    public InstanceProvider<AdRouter> routerProvider;
    public InstanceProvider<RouterHandler> routerFactoryProvider;
    public InstanceProvider<Set<ListenerEntry<TaskListener>>> routerSetProvider;
    public InstanceProvider<PolicySource> policySourceProvider;
    public InstanceProvider<View> policyViewProvider;
    public InstanceProvider<LocationTracker> locationProvider;
    public InstanceProvider<ListenerEntry<TaskListener>> policyFactoryProvider;
    public InstanceProvider<Set<ListenerEntry<TaskListener>>> policySetProvider;
    public InstanceProvider<RequestSettings> policyListenerProvider;
    public InstanceProvider<ListenerEntry<MetricsListener>> metricsProvider;
    public InstanceProvider<ListenerEntry<MetricsListener>> metricsListenerProvider;
    public InstanceProvider<ListenerEntry<MetricsListener>> metricsSinkProvider;
    public InstanceProvider<Set<ListenerEntry<MetricsListener>>> metricsSetProvider;
    public InstanceProvider<SignalSettings> metricsReporterProvider;
    public InstanceProvider<UserState> userProvider;
    public InstanceProvider<ListenerEntry<AccountListener>> accountProvider;
    public InstanceProvider<Set<ListenerEntry<AccountListener>>> accountSetProvider;
    public InstanceProvider<StoreSettings> accountListenerProvider;
    public InstanceProvider<ListenerEntry<RewardListener>> bannerProvider;
    public InstanceProvider<ListenerEntry<RewardListener>> bannerListenerProvider;
    public InstanceProvider<BannerSource> bannerSourceProvider;
    public InstanceProvider<ListenerEntry<RewardListener>> bannerFactoryProvider;
    public InstanceProvider<ListenerEntry<RewardListener>> interstitialProvider;
    public InstanceProvider<Set<ListenerEntry<RewardListener>>> rewardSetProvider;
    public InstanceProvider<RewardSettings> rewardProvider;
    public InstanceProvider<AdEventSource> adEventProvider;
    public InstanceProvider<ListenerEntry<ContextListener>> contextProvider;
    public InstanceProvider<ListenerEntry<ContextListener>> rewardFactoryProvider;
    public InstanceProvider<Set<ListenerEntry<ContextListener>>> nativeProvider;
    public InstanceProvider<ListenerEntry<ContextListener>> nativeListenerProvider;
    public InstanceProvider<Set<ListenerEntry<ContextListener>>> nativeSetProvider;
    public InstanceProvider<NativeStore> nativeFactoryProvider;
    public InstanceProvider<Set<ListenerEntry<MediaEventListener>>> mediaEventSetProvider;
    public InstanceProvider<AdMediaController> mediaProvider;
    public InstanceProvider<ListenerEntry<AdMediaListener>> mediaListenerProvider;
    public InstanceProvider<Set<ListenerEntry<AdMediaListener>>> mediaSetProvider;
    public InstanceProvider<Set<ListenerEntry<AdMediaListener>>> videoSourceSetProvider;
    public InstanceProvider<VideoSettings> videoSetProvider;
    public InstanceProvider<ListenerEntry<VideoListener>> videoListenerProvider;
    public InstanceProvider<ListenerEntry<VideoListener>> videoProvider;
    public InstanceProvider<Set<ListenerEntry<VideoListener>>> videoFactoryProvider;
    public InstanceProvider<Set<ListenerEntry<VideoListener>>> overlayProvider;
    public InstanceProvider<OverlaySettings> overlaySetProvider;
    public InstanceProvider<ListenerEntry<OverlayListener>> overlayListenerProvider;
    public InstanceProvider<Set<ListenerEntry<OverlayListener>>> consentFactoryProvider;
    public InstanceProvider<ConsentState> consentProvider;
    public InstanceProvider<ConsentSource> consentSetProvider;
    public InstanceProvider<Set<ListenerEntry<IdentityListener>>> identityProvider;
    public InstanceProvider<Set<ListenerEntry<IdentityListener>>> identitySetProvider;
    public InstanceProvider<IdentityStore> identityFactoryProvider;
    public InstanceProvider<IdentityRouter> identityRouterProvider;
    public InstanceProvider<Set<ListenerEntry<TrackerListener>>> trackerSetProvider;
    public InstanceProvider<Set<ListenerEntry<TrackerListener>>> trackerListenerSetProvider;
    public InstanceProvider<AdTracker> trackerProvider;
    public InstanceProvider<TrackerStore> trackerStoreProvider;
    public InstanceProvider<TrackerHandle> trackerFactoryProvider;
    public InstanceProvider<ListenerEntry<LocationUpdateListener>> locationListenerProvider;
    public InstanceProvider<Set<ListenerEntry<LocationUpdateListener>>> locationSetProvider;
    public InstanceProvider<AdLocationManager> locationManagerProvider;
    public InstanceProvider<AdCoordinator> coordinatorProvider;
    /**
     * Kept after construction because createRequestContext calls the environment-based provide
     * methods again on each call.
     */
    public final AdEnvironment environment;
    /**
     * Passed to many factories in the constructor and read again by createRequestContext for the
     * repository, listener entries and host options.
     */
    public final HostModule host;
    /**
     * Passed only to CacheListenerFactory.
     */
    public final AdEventBus eventBus;
    /**
     * The parent component; accessors reach parent providers through the static ParentComponent
     * methods with this value, and root providers through its root field.
     */
    public final ParentComponent config;

    /**
     * The ConstructorTag argument is ignored; this overload only delegates to the three-argument
     * constructor.
     */
    public ServiceContainer(ParentComponent module, AdEnvironment environment, HostModule service, ConstructorTag marker) {
        this(module, environment, service);
    }

    /**
     * Assignments run in dependency order: in Java a field read before it is assigned is still
     * null, so moving a line above the one that assigns a provider it reads hands a null provider
     * to the factory.
     */
    public ServiceContainer(ParentComponent module, AdEnvironment environment, HostModule service) {
        // The gateway and event bus are created first because factories further down capture them.
        this.gateway = new AdGateway();
        this.eventBus = new AdEventBus();
        this.config = module;
        this.environment = environment;
        this.host = service;
        this.deviceInfo = new AdDeviceInfo();
        this.networkState = new AdNetworkState();
        this.signalSource = SignalDataFactory.create(environment);
        // Static ParentComponent methods supply parent-level providers, while RootComponent
        // methods with module.root supply root-level ones; this provider mixes both with
        // signalSource.
        this.signalProvider = ProviderCache.of(SignalProviderFactory.create(ParentComponent.contextProvider(module), this.signalSource, RootComponent.signalConfigProvider(module.root)));
        this.adRequestProvider = ProviderCache.of(AdRequestListenerFactory.create(this.gateway, this.signalProvider));
        this.bidProvider = ProviderCache.of(BidInfoFactory.create(RootComponent.bidConfigProvider(module.root)));
        this.jsonProvider = ProviderCache.of(JsonPayloadFactory.create(this.signalSource));
        this.requestProvider = ProviderCache.of(RequestInfoFactory.create(this.signalSource, RootComponent.settingsStoreProvider(module.root), this.jsonProvider, RequestOptionsFactory.create()));
        this.fetchProvider = ProviderCache.of(AdFetcherFactory.create(ParentComponent.applicationProvider(module), this.requestProvider));
        // The loader receives a new BackgroundExecutorFactory.create() provider, whereas the
        // response handler on the next line uses the root component's executor provider.
        this.loaderProvider = ProviderCache.of(ResponseLoaderFactory.create(this.requestProvider, this.bidProvider, BackgroundExecutorFactory.create()));
        this.responseProvider = ProviderCache.of(AdResponseHandlerFactory.create(this.bidProvider, this.fetchProvider, RootComponent.executorProvider(module.root), this.loaderProvider, RootComponent.responseConfigProvider(module.root)));
        this.listenerSetProvider = ProviderCache.of(ResponseListenerSetFactory.create(this.responseProvider, DefaultExecutorFactory.create(), this.jsonProvider));
        // The store, repository adapter and cache listener are left without ProviderCache.of,
        // unlike most neighbours; storeProvider is read again by BannerSourceFactory.
        this.storeProvider = AdRepositoryFactory.create(service);
        this.repositoryProvider = RepositoryAdapterFactory.create(this.storeProvider);
        this.cacheProvider = CacheListenerFactory.create(this.eventBus, this.repositoryProvider);
        // The builder's arguments equal the number of addProvider calls and then addSetProvider
        // calls made on it: here 2 single providers and 3 set providers. Every ProviderSet builder
        // in this constructor keeps that pairing, so adding or removing a contributor means
        // changing the matching count.
        ProviderSetBuilder cacheSet = ProviderSet.builder(2, 3);
        cacheSet.addSetProvider(ParentComponent.requestListenerSet(module));
        cacheSet.addSetProvider(ParentComponent.requestCallbackSet(module));
        cacheSet.addProvider(this.adRequestProvider);
        cacheSet.addSetProvider(this.listenerSetProvider);
        cacheSet.addProvider(this.cacheProvider);
        this.cacheSetProvider = cacheSet.build();
        // AdSettings is built from the merged request-listener set; the same provider backs
        // getAdSettings, consentSetProvider, createRequestContext and the coordinator.
        this.settingsProvider = ProviderCache.of(AdSettingsFactory.create(this.cacheSetProvider));
        this.clockProvider = ProviderCache.of(AdClockFactory.create());
        // The clock plus root executor pair recurs for taskProvider, listenerSetProvider2,
        // tokenProvider, metricsListenerProvider, rewardFactoryProvider and videoListenerProvider,
        // so six listener kinds share one clock provider.
        this.taskProvider = ProviderCache.of(TaskListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        // Timer and scheduler come straight from the environment without ProviderCache.of;
        // timerProvider is used by the service, dispatcher and event factory.
        this.timerProvider = AdTimerFactory.create(environment);
        this.schedulerProvider = AdSchedulerFactory.create(environment);
        this.sessionProvider = ProviderCache.of(AdSessionFactory.create(RootComponent.sessionConfigProvider(module.root), RootComponent.userConfigProvider(module.root), this.signalSource, this.schedulerProvider));
        this.viewProvider = AdViewFactory.create(service);
        // Takes the longest dependency list here; the resulting service is then adapted into
        // listener entries by serviceSetProvider, hookProvider2, metricsSinkProvider,
        // bannerListenerProvider and videoProvider, each given its own
        // DefaultExecutorFactory.create() provider.
        this.serviceProvider = ProviderCache.of(AdServiceFactory.create(ParentComponent.applicationProvider(module), DefaultExecutorFactory.create(), RootComponent.serviceConfigProvider(module.root), this.timerProvider, this.signalSource, ParentComponent.serviceSessionProvider(module), this.sessionProvider, this.viewProvider, RootComponent.loggerProvider(module.root), ParentComponent.serviceOptionsProvider(module), RootComponent.viewConfigProvider(module.root)));
        this.serviceSetProvider = ServiceTaskListenerFactory.create(this.serviceProvider, DefaultExecutorFactory.create());
        // The dispatcher and event factory are used as a pair by listenerProvider,
        // metricsProvider, mediaListenerProvider and overlayListenerProvider.
        this.dispatchProvider = ProviderCache.of(AdDispatcherFactory.create(ParentComponent.applicationProvider(module), RootComponent.dispatchConfigProvider(module.root), RootComponent.workerProvider(module.root), this.timerProvider, this.signalSource, RootComponent.sessionConfigProvider(module.root)));
        this.factoryProvider = ProviderCache.of(EventFactoryCreator.create(ParentComponent.applicationProvider(module), RootComponent.dispatchConfigProvider(module.root), this.timerProvider, this.signalSource, RootComponent.sessionConfigProvider(module.root), RootComponent.eventConfigProvider(module.root), ParentComponent.eventOptionsProvider(module)));
        this.listenerProvider = ProviderCache.of(DispatchHookListenerFactory.create(this.dispatchProvider, DefaultExecutorFactory.create(), this.factoryProvider));
        this.listenerSetProvider2 = ProviderCache.of(ClockHookListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        this.tokenProvider = ProviderCache.of(TokenListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        // One single provider and one set provider, matching the two add calls below.
        ProviderSetBuilder tokenSet = ProviderSet.builder(1, 1);
        tokenSet.addSetProvider(ParentComponent.tokenListenerSet(module));
        tokenSet.addProvider(this.tokenProvider);
        this.tokenSetProvider = tokenSet.build();
        // The token store is built from the token listener set and signalSource, then wrapped as a
        // hook listener on the next line, which ties it into the router's hook set.
        this.tokenFactoryProvider = ProviderCache.of(TokenStoreFactory.create(this.tokenSetProvider, this.signalSource));
        this.hookProvider = TokenHookListenerFactory.create(this.tokenFactoryProvider, DefaultExecutorFactory.create());
        this.hookProvider2 = ServiceHookListenerFactory.create(this.serviceProvider, DefaultExecutorFactory.create());
        // The response handler is adapted four times, here and in listenerSetProvider,
        // nativeProvider and trackerSetProvider, each time with its own executor provider and
        // jsonProvider.
        this.hookSetProvider = ProviderCache.of(ResponseHookListenerSetFactory.create(this.responseProvider, DefaultExecutorFactory.create(), this.jsonProvider));
        // Six single providers and three set providers: four contributors come from the parent
        // module and five are built above.
        ProviderSetBuilder hookSet = ProviderSet.builder(6, 3);
        hookSet.addProvider(ParentComponent.hookListener(module));
        hookSet.addProvider(ParentComponent.hookCallback(module));
        hookSet.addSetProvider(ParentComponent.hookListenerSet(module));
        hookSet.addSetProvider(ParentComponent.hookCallbackSet(module));
        hookSet.addProvider(this.listenerProvider);
        hookSet.addProvider(this.listenerSetProvider2);
        hookSet.addProvider(this.hookProvider);
        hookSet.addProvider(this.hookProvider2);
        hookSet.addSetProvider(this.hookSetProvider);
        this.hookSetProvider2 = hookSet.build();
        // The router reads the whole hook set, so every hook contributor must be assigned before
        // this line; routerFactoryProvider, built from it, feeds routerSetProvider,
        // mediaSetProvider, videoFactoryProvider and createRequestContext.
        this.routerProvider = ProviderCache.of(AdRouterFactory.create(this.hookSetProvider2));
        this.routerFactoryProvider = ProviderCache.of(RouterHandlerFactory.create(this.routerProvider, this.signalSource, RootComponent.serviceConfigProvider(module.root), DefaultExecutorFactory.create()));
        this.routerSetProvider = RouterTaskListenerSetFactory.create(service, this.routerFactoryProvider);
        // The policy source and policy view are built from the host module and stay unwrapped;
        // both are only read by LocationTrackerFactory.
        this.policySourceProvider = PolicySourceFactory.create(service, ParentComponent.applicationProvider(module), ParentComponent.policyOptionsProvider(module));
        this.policyViewProvider = PolicyViewFactory.create(service);
        // The location tracker combines the policy source, application, root location config,
        // policy view and a fresh ViewOptions provider; createRequestContext reads it again for
        // its listener entry.
        this.locationProvider = ProviderCache.of(LocationTrackerFactory.create(this.policySourceProvider, ParentComponent.applicationProvider(module), RootComponent.locationConfigProvider(module.root), this.policyViewProvider, ViewOptionsFactory.create()));
        this.policyFactoryProvider = LocationTaskListenerFactory.create(service, this.locationProvider, DefaultExecutorFactory.create());
        // Five single providers and three set providers; since taskProvider, serviceSetProvider,
        // routerSetProvider and policyFactoryProvider are included, RequestSettings depends on the
        // clock, service, router and location tracker.
        ProviderSetBuilder policySet = ProviderSet.builder(5, 3);
        policySet.addProvider(ParentComponent.policyListener(module));
        policySet.addSetProvider(ParentComponent.policyListenerSet(module));
        policySet.addSetProvider(ParentComponent.policyCallbackSet(module));
        policySet.addProvider(ParentComponent.policyCallback(module));
        policySet.addProvider(this.taskProvider);
        policySet.addProvider(this.serviceSetProvider);
        policySet.addSetProvider(this.routerSetProvider);
        policySet.addProvider(this.policyFactoryProvider);
        this.policySetProvider = policySet.build();
        // RequestSettings is returned by getRequestSettings, placed in bundles and options, and
        // read by adEventProvider and the coordinator.
        this.policyListenerProvider = ProviderCache.of(RequestSettingsFactory.create(this.policySetProvider));
        this.metricsProvider = ProviderCache.of(DispatchMetricsListenerFactory.create(this.dispatchProvider, DefaultExecutorFactory.create(), this.factoryProvider));
        this.metricsListenerProvider = ProviderCache.of(ClockMetricsListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        this.metricsSinkProvider = ServiceMetricsListenerFactory.create(this.serviceProvider, DefaultExecutorFactory.create());
        // Despite its name this builder collects metrics listeners: five single providers and two
        // set providers.
        ProviderSetBuilder userSet = ProviderSet.builder(5, 2);
        userSet.addProvider(ParentComponent.metricsListener(module));
        userSet.addProvider(ParentComponent.metricsCallback(module));
        userSet.addSetProvider(ParentComponent.metricsListenerSet(module));
        userSet.addSetProvider(ParentComponent.metricsCallbackSet(module));
        userSet.addProvider(this.metricsProvider);
        userSet.addProvider(this.metricsListenerProvider);
        userSet.addProvider(this.metricsSinkProvider);
        this.metricsSetProvider = userSet.build();
        // The resulting SignalSettings backs getSignalSettings, createBundle, createOptions and
        // the coordinator.
        this.metricsReporterProvider = ProviderCache.of(SignalSettingsFactory.create(this.metricsSetProvider));
        this.userProvider = ProviderCache.of(UserStateFactory.create(this.signalSource, RootComponent.userConfigProvider(module.root)));
        this.accountProvider = AccountListenerFactory.create(this.userProvider, DefaultExecutorFactory.create());
        // One set from the parent plus the account listener built from UserState.
        ProviderSetBuilder accountSet = ProviderSet.builder(1, 1);
        accountSet.addSetProvider(ParentComponent.accountListenerSet(module));
        accountSet.addProvider(this.accountProvider);
        this.accountSetProvider = accountSet.build();
        this.accountListenerProvider = ProviderCache.of(StoreSettingsFactory.create(this.accountSetProvider));
        // Uses the same gateway and signalProvider pair as adRequestProvider, but yields a reward
        // listener entry.
        this.bannerProvider = ProviderCache.of(GatewayRewardListenerFactory.create(this.gateway, this.signalProvider));
        this.bannerListenerProvider = ServiceRewardListenerFactory.create(this.serviceProvider, DefaultExecutorFactory.create());
        // The banner source is shared by bannerFactoryProvider and nativeListenerProvider, so
        // reward and context listeners see one source provider.
        this.bannerSourceProvider = ProviderCache.of(BannerSourceFactory.create(ParentComponent.applicationProvider(module), this.storeProvider, this.signalSource, RootComponent.settingsStoreProvider(module.root), ViewOptionsFactory.create()));
        this.bannerFactoryProvider = BannerRewardListenerFactory.create(service, this.bannerSourceProvider);
        this.interstitialProvider = InterstitialRewardListenerFactory.create(service, ParentComponent.contextProvider(module), RootComponent.settingsStoreProvider(module.root), this.signalSource, ParentComponent.policyOptionsProvider(module));
        // Eight single providers and three set providers: seven contributors come from the parent
        // module and four are built above.
        ProviderSetBuilder rewardSet = ProviderSet.builder(8, 3);
        rewardSet.addProvider(ParentComponent.rewardListener(module));
        rewardSet.addProvider(ParentComponent.rewardCallback(module));
        rewardSet.addProvider(ParentComponent.rewardObserver(module));
        rewardSet.addSetProvider(ParentComponent.rewardListenerSet(module));
        rewardSet.addSetProvider(ParentComponent.rewardCallbackSet(module));
        rewardSet.addSetProvider(ParentComponent.rewardObserverSet(module));
        rewardSet.addProvider(ParentComponent.rewardHandler(module));
        rewardSet.addProvider(this.bannerProvider);
        rewardSet.addProvider(this.bannerListenerProvider);
        rewardSet.addProvider(this.bannerFactoryProvider);
        rewardSet.addProvider(this.interstitialProvider);
        this.rewardSetProvider = rewardSet.build();
        this.rewardProvider = ProviderCache.of(RewardSettingsFactory.create(this.rewardSetProvider));
        // The ad event source depends on RequestSettings, so the context-listener chain below, and
        // with it the native store, depends on the whole policy set.
        this.adEventProvider = ProviderCache.of(AdEventSourceFactory.create(this.policyListenerProvider));
        this.contextProvider = ContextListenerFactory.create(this.gateway, this.adEventProvider);
        this.rewardFactoryProvider = ProviderCache.of(ClockContextListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        this.nativeProvider = ProviderCache.of(ResponseContextListenerSetFactory.create(this.responseProvider, DefaultExecutorFactory.create(), this.jsonProvider));
        this.nativeListenerProvider = BannerContextListenerFactory.create(service, this.bannerSourceProvider);
        // Three single providers and two set providers.
        ProviderSetBuilder nativeSet = ProviderSet.builder(3, 2);
        nativeSet.addSetProvider(ParentComponent.nativeListenerSet(module));
        nativeSet.addProvider(this.contextProvider);
        nativeSet.addProvider(this.rewardFactoryProvider);
        nativeSet.addSetProvider(this.nativeProvider);
        nativeSet.addProvider(this.nativeListenerProvider);
        this.nativeSetProvider = nativeSet.build();
        // The native store backs getTokenStore, the bundles and options, identityRouterProvider
        // and the coordinator.
        this.nativeFactoryProvider = ProviderCache.of(NativeStoreFactory.create(this.nativeSetProvider));
        // Holds only the parent's media event listener set, with no local contributor.
        ProviderSetBuilder mediaSet = ProviderSet.builder(0, 1);
        mediaSet.addSetProvider(ParentComponent.mediaEventListenerSet(module));
        this.mediaEventSetProvider = mediaSet.build();
        this.mediaProvider = ProviderCache.of(AdMediaControllerFactory.create(this.mediaEventSetProvider));
        this.mediaListenerProvider = ProviderCache.of(DispatchMediaListenerFactory.create(this.dispatchProvider, DefaultExecutorFactory.create(), this.factoryProvider));
        this.mediaSetProvider = RouterMediaListenerSetFactory.create(service, this.routerFactoryProvider);
        // One dispatch-based media listener and one router-based set.
        ProviderSetBuilder videoSet = ProviderSet.builder(1, 1);
        videoSet.addProvider(this.mediaListenerProvider);
        videoSet.addSetProvider(this.mediaSetProvider);
        this.videoSourceSetProvider = videoSet.build();
        this.videoSetProvider = ProviderCache.of(VideoSettingsFactory.create(this.videoSourceSetProvider));
        this.videoListenerProvider = ProviderCache.of(ClockVideoListenerFactory.create(this.clockProvider, RootComponent.executorProvider(module.root)));
        this.videoProvider = ServiceVideoListenerFactory.create(this.serviceProvider, DefaultExecutorFactory.create());
        this.videoFactoryProvider = RouterVideoListenerSetFactory.create(service, this.routerFactoryProvider);
        // Two single providers and two set providers; the parent set, clock, service and router
        // each contribute.
        ProviderSetBuilder overlaySet = ProviderSet.builder(2, 2);
        overlaySet.addSetProvider(ParentComponent.overlayListenerSet(module));
        overlaySet.addProvider(this.videoListenerProvider);
        overlaySet.addProvider(this.videoProvider);
        overlaySet.addSetProvider(this.videoFactoryProvider);
        this.overlayProvider = overlaySet.build();
        // Not wrapped with ProviderCache.of, and read only by ConsentStateFactory.
        this.overlaySetProvider = OverlaySettingsFactory.create(this.overlayProvider);
        this.overlayListenerProvider = ProviderCache.of(DispatchOverlayListenerFactory.create(this.dispatchProvider, DefaultExecutorFactory.create(), this.factoryProvider));
        // A single overlay listener and no set provider.
        ProviderSetBuilder consentSet = ProviderSet.builder(1, 0);
        consentSet.addProvider(this.overlayListenerProvider);
        this.consentFactoryProvider = consentSet.build();
        // The built set is cast to ProviderSet because the field is declared as InstanceProvider
        // and the factory takes a ProviderSet.
        this.consentProvider = ProviderCache.of(ConsentStateFactory.create(this.overlaySetProvider, (ProviderSet) this.consentFactoryProvider, DefaultExecutorFactory.create()));
        // The consent source is built from AdSettings, so the identity chain below depends on the
        // request-listener set.
        this.consentSetProvider = ProviderCache.of(ConsentSourceFactory.create(this.settingsProvider));
        this.identityProvider = IdentityListenerSetFactory.create(this.consentSetProvider);
        ProviderSetBuilder identitySet = ProviderSet.builder(0, 1);
        identitySet.addSetProvider(this.identityProvider);
        this.identitySetProvider = identitySet.build();
        this.identityFactoryProvider = ProviderCache.of(IdentityStoreFactory.create(this.identitySetProvider));
        // The identity router joins the native store and the identity store, the two chains above.
        this.identityRouterProvider = ProviderCache.of(IdentityRouterFactory.create(this.nativeFactoryProvider, this.identityFactoryProvider));
        this.trackerSetProvider = ProviderCache.of(ResponseTrackerListenerSetFactory.create(this.responseProvider, DefaultExecutorFactory.create(), this.jsonProvider));
        // No single provider and two set providers.
        ProviderSetBuilder trackerSet = ProviderSet.builder(0, 2);
        trackerSet.addSetProvider(ParentComponent.trackerListenerSet(module));
        trackerSet.addSetProvider(this.trackerSetProvider);
        this.trackerListenerSetProvider = trackerSet.build();
        this.trackerProvider = ProviderCache.of(AdTrackerFactory.create(ParentComponent.contextProvider(module), this.trackerListenerSetProvider, this.signalSource));
        this.trackerStoreProvider = ProviderCache.of(TrackerStoreFactory.create(this.networkState, ParentComponent.contextProvider(module), RootComponent.settingsStoreProvider(module.root), this.signalSource, RootComponent.trackerConfigProvider(module.root)));
        // The tracker handle reads the shared deviceInfo and the tracker store, which in turn
        // reads the shared networkState.
        this.trackerFactoryProvider = ProviderCache.of(TrackerHandleFactory.create(this.deviceInfo, ParentComponent.contextProvider(module), this.trackerStoreProvider));
        // Built from the host module and the root executor and not wrapped.
        this.locationListenerProvider = LocationUpdateListenerFactory.create(service, RootComponent.executorProvider(module.root));
        ProviderSetBuilder locationSet = ProviderSet.builder(1, 1);
        locationSet.addSetProvider(ParentComponent.locationListenerSet(module));
        locationSet.addProvider(this.locationListenerProvider);
        this.locationSetProvider = locationSet.build();
        this.locationManagerProvider = ProviderCache.of(AdLocationManagerFactory.create(this.locationSetProvider));
        // The coordinator reads providers from every branch of the graph, so it is assigned last;
        // any provider it is given must be assigned above this line.
        this.coordinatorProvider = ProviderCache.of(AdCoordinatorFactory.create(this.metricsReporterProvider, this.policyListenerProvider, ParentComponent.coordinatorOptionsProvider(module), this.nativeFactoryProvider, ParentComponent.playbackProvider(module),
                RootComponent.executorProvider(module.root), this.trackerProvider, this.responseProvider, this.trackerFactoryProvider, this.settingsProvider, this.trackerStoreProvider,
                RootComponent.loggerProvider(module.root), this.locationManagerProvider, RootComponent.sessionConfigProvider(module.root), RootComponent.userConfigProvider(module.root), RootComponent.workerProvider(module.root), RootComponent.eventConfigProvider(module.root)));
    }

    /**
     * Returns the AdSettings built from the merged request-listener set.
     */
    @Override
    public final AdSettings getAdSettings() {
        return this.settingsProvider.get();
    }

    /**
     * Returns the RequestSettings built from the policy listener set.
     */
    @Override
    public final RequestSettings getRequestSettings() {
        return this.policyListenerProvider.get();
    }

    /**
     * Returns the SignalSettings built from the metrics listener set.
     */
    @Override
    public final SignalSettings getSignalSettings() {
        return this.metricsReporterProvider.get();
    }

    /**
     * Returns the AdRouter built from the merged hook set, though the method name speaks of event
     * settings.
     */
    @Override
    public final AdRouter getEventSettings() {
        return this.routerProvider.get();
    }

    /**
     * Returns the StoreSettings built from the account listener set.
     */
    @Override
    public final StoreSettings getStoreSettings() {
        return this.accountListenerProvider.get();
    }

    /**
     * Collects nine objects from the container's providers and the parent's playback provider into
     * a new AdBundle.
     */
    @Override
    public final AdBundle createBundle() {
        return new AdBundle(
                this.metricsReporterProvider.get(),
                this.routerProvider.get(),
                this.policyListenerProvider.get(),
                this.rewardProvider.get(),
                (PlaybackController) ParentComponent.playbackProvider(this.config).get(),
                this.nativeFactoryProvider.get(),
                this.mediaProvider.get(),
                this.videoSetProvider.get(),
                this.consentProvider.get()
        );
    }

    /**
     * Passes the same nine values in the same order as createBundle, so the two differ only in the
     * type constructed.
     */
    @Override
    public final AdOptions createOptions() {
        return new AdOptions(
                this.metricsReporterProvider.get(),
                this.routerProvider.get(),
                this.policyListenerProvider.get(),
                this.rewardProvider.get(),
                (PlaybackController) ParentComponent.playbackProvider(this.config).get(),
                this.nativeFactoryProvider.get(),
                this.mediaProvider.get(),
                this.videoSetProvider.get(),
                this.consentProvider.get()
        );
    }

    /**
     * Returns the coordinator, the object assigned last in the constructor.
     */
    @Override
    public final AdCoordinator getCoordinator() {
        return this.coordinatorProvider.get();
    }

    /**
     * Returns the router that joins the native and identity stores.
     */
    @Override
    public final IdentityRouter getRouter() {
        return this.identityRouterProvider.get();
    }

    /**
     * Assembles a RequestContext on each call from request metrics, the host's repository, two
     * listener entries, host options, the ad event source, the root request executor and the
     * consent state.
     */
    @Override
    public final RequestContext createRequestContext() {
        // The timer and signal data are obtained from the environment through provide rather than
        // through timerProvider and signalSource.
        AdTimer timer = AdTimerFactory.provide(this.environment);
        SignalData signal = SignalDataFactory.provide(this.environment);
        AdSettings adSettings = this.settingsProvider.get();
        RewardSettings requestSettings = this.rewardProvider.get();
        RequestHelper util = ParentComponent.requestHelperSource(this.config).newRequestHelper();
        // A separate provide call supplies the SignalData paired with the bundle name and
        // preferences in SignalConfig.
        SignalData sign = SignalDataFactory.provide(this.environment);
        String bundle = BundleNameFactory.provide(this.environment);
        AdPreferences prefs = (AdPreferences) ParentComponent.preferencesProvider(this.config).get();
        SignalConfig config = new SignalConfig(sign, bundle, prefs);
        AdClock clock = this.clockProvider.get();
        // RequestMetrics gathers seven parts: timer, signal data, ad settings, reward settings,
        // request helper, signal config and clock.
        RequestMetrics metrics = new RequestMetrics(timer, signal, adSettings, requestSettings, util, config, clock);
        Context context = (Context) ParentComponent.contextProvider(this.config).get();
        // The repository is taken from the host module directly rather than through storeProvider.
        AdRepository repository = this.host.repository();
        // Sized for two entries, one router listener entry and one location listener entry, both
        // tied to the host module.
        CollectionBuilder builder = FixedSet.builder(2);
        builder.add(RouterListenerEntryFactory.create(this.host, this.routerFactoryProvider.get()));
        builder.addItem(LocationListenerEntryFactory.create(this.host, this.locationProvider.get()));
        // Cast to FixedSetBuilder to call build, which the CollectionBuilder type does not expose
        // here.
        FixedSet config2 = ((FixedSetBuilder) builder).build();
        return RequestContextFactory.create(metrics, context, repository, new ListenerBundle(config2), HostOptionsFactory.create(this.host), this.adEventProvider.get(), (RequestExecutor) RootComponent.requestExecutorProvider(this.config.root).get(), this.consentProvider.get());
    }

    /**
     * Returns the NativeStore from nativeFactoryProvider, the same provider read by createBundle
     * and createOptions.
     */
    @Override
    public final NativeStore getTokenStore() {
        return this.nativeFactoryProvider.get();
    }
}
