/*
 * Draws one status entry as a row holding an icon and a text line. Both are chosen from the
 * account state's ordinal and tinted according to the emphasized flag. invoke casts p0 to u0.o_2
 * and p1 to Number, and skips drawing under the same low-two-bits test used by
 * AccountPromptContent. Ordinals 0 to 3 map to four icons and to label0 through label3. The fourth
 * icon is built once from path commands and stored in k4.b0_2.d for later calls.
 */
package app.session2

import app.theme.AppColors

/**
 * The four labels are indexed by status.ordinal, so their order must match the order of
 * AccountState2's constants. An ordinal above 3 makes invoke throw v6.k().
 */
class StatusLabel(
    val status: AccountState2,
    val label0: String,
    val label1: String,
    val label2: String,
    val label3: String,
    val emphasized: Boolean,
) : J6.d_2 {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        val composer = p0 as u0.o_2
        if ((p1 as Number).toInt() and 3 == 2 && composer.C()) {
            composer.Q()
        } else {
            val modifier = G0.l_2.a
            // sizedModifier applies c_2.f with 62f and then c_2.d with 1.0f. rowModifier then adds
            // 6f through b_2.h for both of that call's values.
            val sizedModifier = androidx.compose.foundation.layout.c_2.d(
                androidx.compose.foundation.layout.c_2.f(modifier, 62f),
                1.0f
            )
            val padding = 6f
            val rowModifier = androidx.compose.foundation.layout.b_2.h(sizedModifier, padding, padding)
            val verticalAlignment = G0.b_2.H
            val measurePolicy = c0.s_2.a(c0.i_2.d, verticalAlignment, composer, 54)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materializedModifier = G0.a_2.c(rowModifier, composer)
            val constructor = f1.j_2.b
            // Emits the row layout node, reusing it when not inserting.
            composer.Z()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.i0()
            }
            u0.d_2.W(f1.j_2.f, measurePolicy, composer)
            u0.d_2.W(f1.j_2.e, localMap, composer)
            val setCompositeKeyHash = f1.j_2.g
            if (composer.O || composer.L() != compositeKeyHash) {
                X.L_2.p(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            u0.d_2.W(f1.j_2.d, materializedModifier, composer)
            val status = this.status
            val icon: T0.f_2
            when (status.ordinal) {
                0 -> icon = k4.i0_2.a()
                1 -> icon = k4.e0_2.a()
                2 -> icon = k4.m0_2.b()
                3 -> {
                    // The icon for ordinal 3 is built only while k4.b0_2.d is null. After the
                    // first build the stored value is reused, so edits to the path below show only
                    // where that field has not been filled yet.
                    var cached = k4.b0_2.d
                    if (cached == null) {
                        // The builder receives the name Outlined.PersonOutline and four 24.0f
                        // values. The path coordinates below, such as the start points (12.0,
                        // 5.9), (12.0, 4.0) and (12.0, 13.0), are given against those values.
                        val builder = T0.e_2(
                            "Outlined.PersonOutline",
                            24.0f,
                            24.0f,
                            24.0f,
                            24.0f,
                            0L,
                            0,
                            false,
                            96
                        )
                        val fill = N0.T_2(N0.u_2.b)
                        val pathBuilder = T0.g(0)
                        pathBuilder.l(12.0f, 5.9f)
                        pathBuilder.g(1.16f, 0.0f, 2.1f, 0.94f, 2.1f, 2.1f)
                        pathBuilder.n(-0.94f, 2.1f, -2.1f, 2.1f)
                        pathBuilder.m(9.9f, 9.16f, 9.9f, 8.0f)
                        pathBuilder.n(0.94f, -2.1f, 2.1f, -2.1f)
                        val nodes = pathBuilder.u
                        // This point is appended directly to pathBuilder.u, the same list later
                        // handed to T0.e_2.a. It therefore lands between the commands from the
                        // calls just before and after it, and moving it changes the shape.
                        nodes.add(T0.w_2(0.0f, 9.0f))
                        pathBuilder.g(2.97f, 0.0f, 6.1f, 1.46f, 6.1f, 2.1f)
                        pathBuilder.q(1.1f)
                        pathBuilder.j(5.9f, 18.1f)
                        pathBuilder.j(5.9f, 17.0f)
                        pathBuilder.g(0.0f, -0.64f, 3.13f, -2.1f, 6.1f, -2.1f)
                        pathBuilder.l(12.0f, 4.0f)
                        pathBuilder.f(9.79f, 4.0f, 8.0f, 5.79f, 8.0f, 8.0f)
                        pathBuilder.n(1.79f, 4.0f, 4.0f, 4.0f)
                        pathBuilder.n(4.0f, -1.79f, 4.0f, -4.0f)
                        pathBuilder.n(-1.79f, -4.0f, -4.0f, -4.0f)
                        pathBuilder.e()
                        pathBuilder.l(12.0f, 13.0f)
                        pathBuilder.g(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                        pathBuilder.q(3.0f)
                        pathBuilder.i(16.0f)
                        pathBuilder.q(-3.0f)
                        pathBuilder.g(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                        pathBuilder.e()
                        // The collected nodes are added to the builder with the fill from N0.T_2.
                        // builder.b() then produces the icon that is stored in the cache field.
                        T0.e_2.a(builder, nodes, fill)
                        cached = builder.b()
                        k4.b0_2.d = cached
                    }
                    icon = cached
                }
                else -> throw v6.k()
            }
            // label and text use identical when-blocks over the ordinal. A new state needs a
            // branch in both of them and in the icon selection above. The label is also passed to
            // the icon as its second argument.
            val label = when (status.ordinal) {
                0 -> this.label0
                1 -> this.label1
                2 -> this.label2
                3 -> this.label3
                else -> throw v6.k()
            }
            val emphasized = this.emphasized
            // When emphasized is true, both the icon and the text use AppColors.textPrimary;
            // otherwise both use AppColors.textMuted. The text call recomputes the same choice
            // inline, so change both together.
            val tint = if (emphasized) AppColors.textPrimary else AppColors.textMuted
            r0.S_2.a(icon, label, androidx.compose.foundation.layout.c_2.k(modifier, 20f), tint, composer, 384, 0)
            val text = when (status.ordinal) {
                0 -> this.label0
                1 -> this.label1
                2 -> this.label2
                3 -> this.label3
                else -> throw v6.k()
            }
            val textStyle = (composer.k(r0.B1_2.a) as r0.A1_2).o
            r0.v1_2.b(
                text,
                null,
                if (emphasized) AppColors.textPrimary else AppColors.textMuted,
                0L,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                textStyle,
                composer,
                0,
                0,
                65530
            )
            // This matches the single composer.Z() at the start of the row; removing it leaves
            // that start unbalanced.
            composer.p(true)
        }
        return v6.D_2.a
    }
}
