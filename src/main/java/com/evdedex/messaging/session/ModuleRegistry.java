/*
 * Builds the session's network tasks once, wires each to the state machine through its own
 * CallbackAdapter, and groups them into lists. The constructor creates the tasks from
 * ComponentProvider objects, the account id and the device id read from InfraCore, then builds the
 * lists, which the getters return as the same instances on every call. The realtime and secondary
 * lists split the nine tasks of the main list between them with no overlap, and the extra list
 * holds only the notification task. The lists share the task objects, so a change made to a task
 * through one list shows through the others.
 */
package com.evdedex.messaging.session;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.statemachine.interfaces.State;
import com.evdedex.infra.statemachine.interfaces.StateMachine;
import com.evdedex.messaging.network.task.BaseTask;
import com.evdedex.messaging.network.task.ConnectionTask;
import com.evdedex.messaging.network.task.EventTask;
import com.evdedex.messaging.network.task.MessageTask;
import com.evdedex.messaging.network.task.NotificationTask;
import com.evdedex.messaging.network.task.PresenceTask;
import com.evdedex.messaging.network.task.ProfileTask;
import com.evdedex.messaging.network.task.ReadReceiptTask;
import com.evdedex.messaging.network.task.SessionTask;
import com.evdedex.messaging.network.task.SurveyTask;
import com.evdedex.messaging.network.task.TypingTask;
import com.evdedex.messaging.task.UnAuthGetEngagementTask;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {


    /**
     * Final, so each task is created exactly once per registry and every list points at these same
     * objects.
     */
    private final BaseTask messageModule;
    private final BaseTask presenceModule;
    private final BaseTask typingModule;
    private final BaseTask readReceiptModule;
    private final BaseTask connectionModule;
    private final BaseTask visitorModule;
    private final BaseTask profileModule;
    private final BaseTask eventModule;
    private final BaseTask surveyModule;
    private final BaseTask sessionModule;
    private final BaseTask notificationModule;
    private final ComponentProvider provider;
    private List<BaseTask> modules;
    private List<BaseTask> realtimeModules;
    private List<BaseTask> secondaryModules;
    private List<BaseTask> extraModules;

    public ModuleRegistry(final StateMachine<State> stateMachine, final ComponentProvider provider, String accountId) {

        this.provider = provider;


        // Read once and passed only to the connection task.
        String registeredDeviceId = InfraCore.instance.getRegisteredDeviceId();
        messageModule = new MessageTask(
                InfraCore.instance.getApplicationContext(),
                this.provider.getAccountsController(),
                accountId);
        // Tags are simple class names, such as "MessageTask"; each task class is used once, so the
        // tags stay distinct. Each task has its own adapter, so setReconnecting on one task's
        // callback affects only that task's connect events.
        messageModule.setCallback(new CallbackAdapter(stateMachine, messageModule.getClass().getSimpleName()));

        presenceModule = new PresenceTask(this.provider.getAccountsController());
        presenceModule.setCallback(new CallbackAdapter(stateMachine, presenceModule.getClass().getSimpleName()));


        typingModule = new TypingTask(this.provider.getAccountsController());
        typingModule.setCallback(new CallbackAdapter(stateMachine, typingModule.getClass().getSimpleName()));

        readReceiptModule = new ReadReceiptTask(this.provider.getAccountsController());
        readReceiptModule.setCallback(new CallbackAdapter(stateMachine, readReceiptModule.getClass().getSimpleName()));

        connectionModule = new ConnectionTask(this.provider.getAccountsController(), this.provider.getUsers(), registeredDeviceId);
        connectionModule.setCallback(new CallbackAdapter(stateMachine, connectionModule.getClass().getSimpleName()));

        visitorModule = new UnAuthGetEngagementTask(this.provider.getAccountsController());
        visitorModule.setCallback(new CallbackAdapter(stateMachine, visitorModule.getClass().getSimpleName()));

        profileModule = new ProfileTask(accountId);
        profileModule.setCallback(new CallbackAdapter(stateMachine, profileModule.getClass().getSimpleName()));

        eventModule = new EventTask();
        eventModule.setCallback(new CallbackAdapter(stateMachine, eventModule.getClass().getSimpleName()));


        surveyModule = new SurveyTask(this.provider.getUsers(),
                this.provider.getStore(),
                this.provider.getConversationUtils());
        surveyModule.setCallback(new CallbackAdapter(stateMachine, surveyModule.getClass().getSimpleName()));

        sessionModule = new SessionTask(this.provider.getAccountsController(), this.provider.getConnectionsController());
        sessionModule.setCallback(new CallbackAdapter(stateMachine, sessionModule.getClass().getSimpleName()));


        notificationModule = new NotificationTask(this.provider.getAccountsController());
        notificationModule.setCallback(new CallbackAdapter(stateMachine, notificationModule.getClass().getSimpleName()));


        // Built only after every task field is assigned; calling these methods earlier in the
        // constructor would add null entries, since unassigned fields read as null.
        modules = createModules();
        realtimeModules = createRealtimeModules();
        secondaryModules = createSecondaryModules();
        extraModules = createExtraModules();

    }

    /**
     * Holds nine tasks; the capacity of 6 is only the initial size, and the ArrayList grows past
     * it.
     */
    public List<BaseTask> createModules() {

        List<BaseTask> list = new ArrayList<>(6);

        list.add(messageModule);
        list.add(presenceModule);
        list.add(typingModule);
        list.add(readReceiptModule);
        list.add(surveyModule);
        list.add(visitorModule);
        list.add(connectionModule);
        list.add(profileModule);
        list.add(sessionModule);

        return list;
    }

    /**
     * Four tasks, all of which are also in the main list.
     */
    public List<BaseTask> createRealtimeModules() {

        List<BaseTask> list = new ArrayList<>(3);

        list.add(surveyModule);
        list.add(visitorModule);
        list.add(connectionModule);
        list.add(sessionModule);

        return list;
    }

    /**
     * Five tasks, exactly the main list's tasks that are not in the realtime list.
     */
    public List<BaseTask> createSecondaryModules() {

        List<BaseTask> list = new ArrayList<>(6);

        list.add(typingModule);
        list.add(readReceiptModule);
        list.add(messageModule);
        list.add(profileModule);
        list.add(presenceModule);

        return list;
    }

    /**
     * Private, unlike the other builders, and called only from the constructor.
     */
    private List<BaseTask> createExtraModules() {

        List<BaseTask> list = new ArrayList<>();

        list.add(notificationModule);

        return list;
    }

    /**
     * Returns the stored mutable list itself, so a caller that adds or removes entries changes
     * what later callers see.
     */
    public List<BaseTask> getModules() {
        return modules;
    }

    public List<BaseTask> getRealtimeModules() {
        return realtimeModules;
    }

    public List<BaseTask> getSecondaryModules() {
        return secondaryModules;
    }

    public List<BaseTask> getExtraModules() {
        return extraModules;
    }
}
