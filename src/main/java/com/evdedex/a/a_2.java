package com.evdedex.a;

import com.evdedex.messaging.e_2;
import com.evdedex.messaging.j;

/**
 * Every method is abstract, so adding one here also requires an empty override in a_3, or a_3 no
 * longer compiles.
 */
public interface a_2 {
    /**
     * Deprecated methods are still abstract, and direct implementers must provide them.
     */
    @Deprecated
    void a();

    @Deprecated
    void a(com.evdedex.a.c.c.b_2 data);

    void a(com.evdedex.a.d.a_2 conversationData);

    void a(com.evdedex.a.d.b_2 permissionType);

    void a(com.evdedex.a.d.b_2 permissionType, boolean doNotShowAgain);

    void a(com.evdedex.messaging.d.b_2 agentData);

    /**
     * The two error overloads differ only in their first parameter type, so passing a bare null as
     * that argument is ambiguous at compile time.
     */
    void a(e_2 errorType, String message);

    @Deprecated
    void a(j taskType, String message);

    void a(String text);

    void a(String text, int value);

    void a(boolean flag);

    @Deprecated
    void b();

    void b(com.evdedex.a.d.a_2 conversationData);

    void b(com.evdedex.messaging.d.b_2 agentData);

    @Deprecated
    void b(String text);

    void b(boolean flag);

    void c();

    void c(boolean flag);

    void d();

    void e();

    void f();

    void g();

    void h();

    void i();

    void j();

    /**
     * Implementation that ignores every callback; subclasses override only what they need.
     */
    class a_3 implements a_2 {
        /**
         * Deprecated overrides are kept here so subclasses of a_3 never have to implement them.
         */
        @Override
        @Deprecated
        public void a() {
        }

        @Override
        @Deprecated
        public void a(com.evdedex.a.c.c.b_2 data) {
        }

        @Override
        public void a(com.evdedex.a.d.a_2 conversationData) {
        }

        @Override
        public void a(com.evdedex.a.d.b_2 permissionType) {
        }

        @Override
        public void a(com.evdedex.a.d.b_2 permissionType, boolean doNotShowAgain) {
        }

        @Override
        public void a(com.evdedex.messaging.d.b_2 agentData) {
        }

        @Override
        public void a(e_2 errorType, String message) {
        }

        @Override
        public void a(j taskType, String message) {
        }

        @Override
        public void a(String text) {
        }

        @Override
        public void a(String text, int value) {
        }

        @Override
        public void a(boolean flag) {
        }

        @Override
        @Deprecated
        public void b() {
        }

        @Override
        public void b(com.evdedex.a.d.a_2 conversationData) {
        }

        @Override
        public void b(com.evdedex.messaging.d.b_2 agentData) {
        }

        @Override
        @Deprecated
        public void b(String text) {
        }

        @Override
        public void b(boolean flag) {
        }

        @Override
        public void c() {
        }

        @Override
        public void c(boolean flag) {
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {
        }

        @Override
        public void f() {
        }

        @Override
        public void g() {
        }

        @Override
        public void h() {
        }

        @Override
        public void i() {
        }

        @Override
        public void j() {
        }
    }
}
