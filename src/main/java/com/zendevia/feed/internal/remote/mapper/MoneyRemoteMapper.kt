/*
 * Converts a remote money model into the domain Money type. The amount is copied as it arrives,
 * and the remote currency enum is translated into the domain CurrencyCode enum through one large
 * when expression, which pairs each remote constant with the domain constant of the same name.
 * toMoney reads only its argument and writes no state, so one instance can serve any number of
 * conversions in any order. A currency value that the when does not match ends the conversion with
 * UnknownCurrencyCodeException instead of producing a Money.
 */
package com.zendevia.feed.internal.remote.mapper

import cl.UnknownCurrencyCodeException
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.feed.internal.remote.model.CurrencyCodeRemoteModel
import com.zendevia.feed.internal.remote.model.MoneyRemoteModel

/**
 * The class is internal, so only code in its own Kotlin module can use it. It has a single
 * read-only constructor dependency and no mutable fields of its own, so calls to toMoney from
 * several threads share no state that changes between them.
 */
internal class MoneyRemoteMapper(
    private val currencyCodeMapper: CurrencyCodeMapper,
) {
    /**
     * The result is built in one expression. The amount goes to Money unchanged, with no rounding,
     * scaling or sign check here, and the currency is chosen by matching money.currencyCode
     * against the branches below. Kotlin evaluates the arguments before calling the constructor,
     * so an unmatched currency throws before any Money exists, and the caller never gets a Money
     * with a guessed or default currency. Example: amount 19.99 with currencyCode USD returns
     * Money(amount = 19.99, currencyCode = CurrencyCode.USD). Because the parameter type is
     * non-nullable, Kotlin callers cannot pass a null model.
     */
    fun toMoney(money: MoneyRemoteModel) =
        Money(
            amount = money.amount,
            currencyCode = when (money.currencyCode) {
                // Every branch from here to the end of the list has the same shape: a remote
                // constant on the left and the domain constant with the identical name on the
                // right. No branch merges two codes or renames one, so codes that differ by a
                // single letter, such as ARS and ARP below, stay distinct in the domain model. The
                // branches are in alphabetical order. Each one matches a different constant, so
                // moving a line does not change which result is chosen.
                CurrencyCodeRemoteModel.ADP -> CurrencyCode.ADP
                CurrencyCodeRemoteModel.AED -> CurrencyCode.AED
                CurrencyCodeRemoteModel.AFA -> CurrencyCode.AFA
                CurrencyCodeRemoteModel.AFN -> CurrencyCode.AFN
                CurrencyCodeRemoteModel.ALK -> CurrencyCode.ALK
                CurrencyCodeRemoteModel.ALL -> CurrencyCode.ALL
                CurrencyCodeRemoteModel.AMD -> CurrencyCode.AMD
                CurrencyCodeRemoteModel.ANG -> CurrencyCode.ANG
                CurrencyCodeRemoteModel.AOA -> CurrencyCode.AOA
                CurrencyCodeRemoteModel.AOK -> CurrencyCode.AOK
                CurrencyCodeRemoteModel.AON -> CurrencyCode.AON
                CurrencyCodeRemoteModel.AOR -> CurrencyCode.AOR
                CurrencyCodeRemoteModel.ARA -> CurrencyCode.ARA
                CurrencyCodeRemoteModel.ARL -> CurrencyCode.ARL
                CurrencyCodeRemoteModel.ARM -> CurrencyCode.ARM
                CurrencyCodeRemoteModel.ARP -> CurrencyCode.ARP
                CurrencyCodeRemoteModel.ARS -> CurrencyCode.ARS
                CurrencyCodeRemoteModel.ATS -> CurrencyCode.ATS
                CurrencyCodeRemoteModel.AUD -> CurrencyCode.AUD
                CurrencyCodeRemoteModel.AWG -> CurrencyCode.AWG
                CurrencyCodeRemoteModel.AZM -> CurrencyCode.AZM
                CurrencyCodeRemoteModel.AZN -> CurrencyCode.AZN
                CurrencyCodeRemoteModel.BAD -> CurrencyCode.BAD
                CurrencyCodeRemoteModel.BAM -> CurrencyCode.BAM
                CurrencyCodeRemoteModel.BAN -> CurrencyCode.BAN
                CurrencyCodeRemoteModel.BBD -> CurrencyCode.BBD
                CurrencyCodeRemoteModel.BDT -> CurrencyCode.BDT
                CurrencyCodeRemoteModel.BEC -> CurrencyCode.BEC
                CurrencyCodeRemoteModel.BEF -> CurrencyCode.BEF
                CurrencyCodeRemoteModel.BEL -> CurrencyCode.BEL
                CurrencyCodeRemoteModel.BGL -> CurrencyCode.BGL
                CurrencyCodeRemoteModel.BGM -> CurrencyCode.BGM
                CurrencyCodeRemoteModel.BGN -> CurrencyCode.BGN
                CurrencyCodeRemoteModel.BGO -> CurrencyCode.BGO
                CurrencyCodeRemoteModel.BHD -> CurrencyCode.BHD
                CurrencyCodeRemoteModel.BIF -> CurrencyCode.BIF
                CurrencyCodeRemoteModel.BMD -> CurrencyCode.BMD
                CurrencyCodeRemoteModel.BND -> CurrencyCode.BND
                CurrencyCodeRemoteModel.BOB -> CurrencyCode.BOB
                CurrencyCodeRemoteModel.BOL -> CurrencyCode.BOL
                CurrencyCodeRemoteModel.BOP -> CurrencyCode.BOP
                CurrencyCodeRemoteModel.BOV -> CurrencyCode.BOV
                CurrencyCodeRemoteModel.BRB -> CurrencyCode.BRB
                CurrencyCodeRemoteModel.BRC -> CurrencyCode.BRC
                CurrencyCodeRemoteModel.BRE -> CurrencyCode.BRE
                // To support a new currency, add the constant to both CurrencyCodeRemoteModel and
                // CurrencyCode, then add a branch here in its alphabetical place. A remote
                // constant left without a branch falls through to the else at the end, and toMoney
                // then throws for every payload that carries that constant.
                CurrencyCodeRemoteModel.BRL -> CurrencyCode.BRL
                CurrencyCodeRemoteModel.BRN -> CurrencyCode.BRN
                CurrencyCodeRemoteModel.BRR -> CurrencyCode.BRR
                CurrencyCodeRemoteModel.BRZ -> CurrencyCode.BRZ
                CurrencyCodeRemoteModel.BSD -> CurrencyCode.BSD
                CurrencyCodeRemoteModel.BTN -> CurrencyCode.BTN
                CurrencyCodeRemoteModel.BUK -> CurrencyCode.BUK
                CurrencyCodeRemoteModel.BWP -> CurrencyCode.BWP
                CurrencyCodeRemoteModel.BYB -> CurrencyCode.BYB
                CurrencyCodeRemoteModel.BYN -> CurrencyCode.BYN
                CurrencyCodeRemoteModel.BYR -> CurrencyCode.BYR
                CurrencyCodeRemoteModel.BZD -> CurrencyCode.BZD
                CurrencyCodeRemoteModel.CAD -> CurrencyCode.CAD
                CurrencyCodeRemoteModel.CDF -> CurrencyCode.CDF
                CurrencyCodeRemoteModel.CHE -> CurrencyCode.CHE
                CurrencyCodeRemoteModel.CHF -> CurrencyCode.CHF
                CurrencyCodeRemoteModel.CHW -> CurrencyCode.CHW
                CurrencyCodeRemoteModel.CLE -> CurrencyCode.CLE
                CurrencyCodeRemoteModel.CLF -> CurrencyCode.CLF
                CurrencyCodeRemoteModel.CLP -> CurrencyCode.CLP
                CurrencyCodeRemoteModel.CNH -> CurrencyCode.CNH
                CurrencyCodeRemoteModel.CNX -> CurrencyCode.CNX
                CurrencyCodeRemoteModel.CNY -> CurrencyCode.CNY
                CurrencyCodeRemoteModel.COP -> CurrencyCode.COP
                CurrencyCodeRemoteModel.COU -> CurrencyCode.COU
                CurrencyCodeRemoteModel.CRC -> CurrencyCode.CRC
                CurrencyCodeRemoteModel.CSD -> CurrencyCode.CSD
                CurrencyCodeRemoteModel.CSK -> CurrencyCode.CSK
                CurrencyCodeRemoteModel.CUC -> CurrencyCode.CUC
                CurrencyCodeRemoteModel.CUP -> CurrencyCode.CUP
                CurrencyCodeRemoteModel.CVE -> CurrencyCode.CVE
                CurrencyCodeRemoteModel.CYP -> CurrencyCode.CYP
                CurrencyCodeRemoteModel.CZK -> CurrencyCode.CZK
                CurrencyCodeRemoteModel.DDM -> CurrencyCode.DDM
                CurrencyCodeRemoteModel.DEM -> CurrencyCode.DEM
                CurrencyCodeRemoteModel.DJF -> CurrencyCode.DJF
                CurrencyCodeRemoteModel.DKK -> CurrencyCode.DKK
                CurrencyCodeRemoteModel.DOP -> CurrencyCode.DOP
                CurrencyCodeRemoteModel.DZD -> CurrencyCode.DZD
                CurrencyCodeRemoteModel.ECS -> CurrencyCode.ECS
                CurrencyCodeRemoteModel.ECV -> CurrencyCode.ECV
                CurrencyCodeRemoteModel.EEK -> CurrencyCode.EEK
                CurrencyCodeRemoteModel.EGP -> CurrencyCode.EGP
                CurrencyCodeRemoteModel.ERN -> CurrencyCode.ERN
                CurrencyCodeRemoteModel.ESA -> CurrencyCode.ESA
                CurrencyCodeRemoteModel.ESB -> CurrencyCode.ESB
                CurrencyCodeRemoteModel.ESP -> CurrencyCode.ESP
                CurrencyCodeRemoteModel.ETB -> CurrencyCode.ETB
                // Worked example with an edge value: amount 0 with currencyCode EUR reaches this
                // branch and yields Money(amount = 0, currencyCode = CurrencyCode.EUR). A zero or
                // negative amount is not rejected or altered here, because the currency choice
                // never looks at the amount.
                CurrencyCodeRemoteModel.EUR -> CurrencyCode.EUR
                CurrencyCodeRemoteModel.FIM -> CurrencyCode.FIM
                CurrencyCodeRemoteModel.FJD -> CurrencyCode.FJD
                CurrencyCodeRemoteModel.FKP -> CurrencyCode.FKP
                CurrencyCodeRemoteModel.FRF -> CurrencyCode.FRF
                CurrencyCodeRemoteModel.GBP -> CurrencyCode.GBP
                CurrencyCodeRemoteModel.GEK -> CurrencyCode.GEK
                CurrencyCodeRemoteModel.GEL -> CurrencyCode.GEL
                CurrencyCodeRemoteModel.GHC -> CurrencyCode.GHC
                CurrencyCodeRemoteModel.GHS -> CurrencyCode.GHS
                CurrencyCodeRemoteModel.GIP -> CurrencyCode.GIP
                CurrencyCodeRemoteModel.GMD -> CurrencyCode.GMD
                CurrencyCodeRemoteModel.GNF -> CurrencyCode.GNF
                CurrencyCodeRemoteModel.GNS -> CurrencyCode.GNS
                CurrencyCodeRemoteModel.GQE -> CurrencyCode.GQE
                CurrencyCodeRemoteModel.GRD -> CurrencyCode.GRD
                CurrencyCodeRemoteModel.GTQ -> CurrencyCode.GTQ
                CurrencyCodeRemoteModel.GWE -> CurrencyCode.GWE
                CurrencyCodeRemoteModel.GWP -> CurrencyCode.GWP
                CurrencyCodeRemoteModel.GYD -> CurrencyCode.GYD
                CurrencyCodeRemoteModel.HKD -> CurrencyCode.HKD
                CurrencyCodeRemoteModel.HNL -> CurrencyCode.HNL
                CurrencyCodeRemoteModel.HRD -> CurrencyCode.HRD
                CurrencyCodeRemoteModel.HRK -> CurrencyCode.HRK
                CurrencyCodeRemoteModel.HTG -> CurrencyCode.HTG
                CurrencyCodeRemoteModel.HUF -> CurrencyCode.HUF
                CurrencyCodeRemoteModel.IDR -> CurrencyCode.IDR
                CurrencyCodeRemoteModel.IEP -> CurrencyCode.IEP
                CurrencyCodeRemoteModel.ILP -> CurrencyCode.ILP
                CurrencyCodeRemoteModel.ILR -> CurrencyCode.ILR
                CurrencyCodeRemoteModel.ILS -> CurrencyCode.ILS
                CurrencyCodeRemoteModel.INR -> CurrencyCode.INR
                CurrencyCodeRemoteModel.IQD -> CurrencyCode.IQD
                CurrencyCodeRemoteModel.IRR -> CurrencyCode.IRR
                CurrencyCodeRemoteModel.ISJ -> CurrencyCode.ISJ
                CurrencyCodeRemoteModel.ISK -> CurrencyCode.ISK
                CurrencyCodeRemoteModel.ITL -> CurrencyCode.ITL
                CurrencyCodeRemoteModel.JMD -> CurrencyCode.JMD
                CurrencyCodeRemoteModel.JOD -> CurrencyCode.JOD
                // The mapping goes purely by name and knows nothing about decimal places. An
                // amount of 1500 with JPY and an amount of 1500 with BHD are passed on as the same
                // number, and any reading of minor units is left to whatever consumes the
                // resulting Money.
                CurrencyCodeRemoteModel.JPY -> CurrencyCode.JPY
                CurrencyCodeRemoteModel.KES -> CurrencyCode.KES
                CurrencyCodeRemoteModel.KGS -> CurrencyCode.KGS
                CurrencyCodeRemoteModel.KHR -> CurrencyCode.KHR
                CurrencyCodeRemoteModel.KMF -> CurrencyCode.KMF
                CurrencyCodeRemoteModel.KPW -> CurrencyCode.KPW
                CurrencyCodeRemoteModel.KRH -> CurrencyCode.KRH
                CurrencyCodeRemoteModel.KRO -> CurrencyCode.KRO
                CurrencyCodeRemoteModel.KRW -> CurrencyCode.KRW
                CurrencyCodeRemoteModel.KWD -> CurrencyCode.KWD
                CurrencyCodeRemoteModel.KYD -> CurrencyCode.KYD
                CurrencyCodeRemoteModel.KZT -> CurrencyCode.KZT
                CurrencyCodeRemoteModel.LAK -> CurrencyCode.LAK
                CurrencyCodeRemoteModel.LBP -> CurrencyCode.LBP
                CurrencyCodeRemoteModel.LKR -> CurrencyCode.LKR
                CurrencyCodeRemoteModel.LRD -> CurrencyCode.LRD
                CurrencyCodeRemoteModel.LSL -> CurrencyCode.LSL
                CurrencyCodeRemoteModel.LTL -> CurrencyCode.LTL
                CurrencyCodeRemoteModel.LTT -> CurrencyCode.LTT
                CurrencyCodeRemoteModel.LUC -> CurrencyCode.LUC
                CurrencyCodeRemoteModel.LUF -> CurrencyCode.LUF
                CurrencyCodeRemoteModel.LUL -> CurrencyCode.LUL
                CurrencyCodeRemoteModel.LVL -> CurrencyCode.LVL
                CurrencyCodeRemoteModel.LVR -> CurrencyCode.LVR
                CurrencyCodeRemoteModel.LYD -> CurrencyCode.LYD
                CurrencyCodeRemoteModel.MAD -> CurrencyCode.MAD
                CurrencyCodeRemoteModel.MAF -> CurrencyCode.MAF
                CurrencyCodeRemoteModel.MCF -> CurrencyCode.MCF
                CurrencyCodeRemoteModel.MDC -> CurrencyCode.MDC
                CurrencyCodeRemoteModel.MDL -> CurrencyCode.MDL
                CurrencyCodeRemoteModel.MGA -> CurrencyCode.MGA
                CurrencyCodeRemoteModel.MGF -> CurrencyCode.MGF
                CurrencyCodeRemoteModel.MKD -> CurrencyCode.MKD
                CurrencyCodeRemoteModel.MKN -> CurrencyCode.MKN
                CurrencyCodeRemoteModel.MLF -> CurrencyCode.MLF
                // The match uses enum constants rather than strings, so renaming or removing a
                // constant in either enum breaks compilation at its line here instead of failing
                // at runtime. Only remote constants that are absent from this list can reach the
                // runtime else.
                CurrencyCodeRemoteModel.MMK -> CurrencyCode.MMK
                CurrencyCodeRemoteModel.MNT -> CurrencyCode.MNT
                CurrencyCodeRemoteModel.MOP -> CurrencyCode.MOP
                CurrencyCodeRemoteModel.MRO -> CurrencyCode.MRO
                CurrencyCodeRemoteModel.MRU -> CurrencyCode.MRU
                CurrencyCodeRemoteModel.MTL -> CurrencyCode.MTL
                CurrencyCodeRemoteModel.MTP -> CurrencyCode.MTP
                CurrencyCodeRemoteModel.MUR -> CurrencyCode.MUR
                CurrencyCodeRemoteModel.MVP -> CurrencyCode.MVP
                CurrencyCodeRemoteModel.MVR -> CurrencyCode.MVR
                CurrencyCodeRemoteModel.MWK -> CurrencyCode.MWK
                CurrencyCodeRemoteModel.MXN -> CurrencyCode.MXN
                CurrencyCodeRemoteModel.MXP -> CurrencyCode.MXP
                CurrencyCodeRemoteModel.MXV -> CurrencyCode.MXV
                CurrencyCodeRemoteModel.MYR -> CurrencyCode.MYR
                CurrencyCodeRemoteModel.MZE -> CurrencyCode.MZE
                CurrencyCodeRemoteModel.MZM -> CurrencyCode.MZM
                CurrencyCodeRemoteModel.MZN -> CurrencyCode.MZN
                CurrencyCodeRemoteModel.NAD -> CurrencyCode.NAD
                CurrencyCodeRemoteModel.NGN -> CurrencyCode.NGN
                CurrencyCodeRemoteModel.NIC -> CurrencyCode.NIC
                CurrencyCodeRemoteModel.NIO -> CurrencyCode.NIO
                CurrencyCodeRemoteModel.NLG -> CurrencyCode.NLG
                CurrencyCodeRemoteModel.NOK -> CurrencyCode.NOK
                CurrencyCodeRemoteModel.NPR -> CurrencyCode.NPR
                CurrencyCodeRemoteModel.NZD -> CurrencyCode.NZD
                CurrencyCodeRemoteModel.OMR -> CurrencyCode.OMR
                CurrencyCodeRemoteModel.PAB -> CurrencyCode.PAB
                CurrencyCodeRemoteModel.PEI -> CurrencyCode.PEI
                CurrencyCodeRemoteModel.PEN -> CurrencyCode.PEN
                CurrencyCodeRemoteModel.PES -> CurrencyCode.PES
                CurrencyCodeRemoteModel.PGK -> CurrencyCode.PGK
                CurrencyCodeRemoteModel.PHP -> CurrencyCode.PHP
                CurrencyCodeRemoteModel.PKR -> CurrencyCode.PKR
                CurrencyCodeRemoteModel.PLN -> CurrencyCode.PLN
                CurrencyCodeRemoteModel.PLZ -> CurrencyCode.PLZ
                CurrencyCodeRemoteModel.PTE -> CurrencyCode.PTE
                CurrencyCodeRemoteModel.PYG -> CurrencyCode.PYG
                CurrencyCodeRemoteModel.QAR -> CurrencyCode.QAR
                CurrencyCodeRemoteModel.RHD -> CurrencyCode.RHD
                CurrencyCodeRemoteModel.ROL -> CurrencyCode.ROL
                CurrencyCodeRemoteModel.RON -> CurrencyCode.RON
                CurrencyCodeRemoteModel.RSD -> CurrencyCode.RSD
                // A when stops at the first branch whose constant equals the value. If a remote
                // constant were written twice with different right-hand sides, only the upper line
                // would take effect. Keeping the left and right names identical on every line, as
                // with RUB and RUR here, keeps the mapping one-to-one.
                CurrencyCodeRemoteModel.RUB -> CurrencyCode.RUB
                CurrencyCodeRemoteModel.RUR -> CurrencyCode.RUR
                CurrencyCodeRemoteModel.RWF -> CurrencyCode.RWF
                CurrencyCodeRemoteModel.SAR -> CurrencyCode.SAR
                CurrencyCodeRemoteModel.SBD -> CurrencyCode.SBD
                CurrencyCodeRemoteModel.SCR -> CurrencyCode.SCR
                CurrencyCodeRemoteModel.SDD -> CurrencyCode.SDD
                CurrencyCodeRemoteModel.SDG -> CurrencyCode.SDG
                CurrencyCodeRemoteModel.SDP -> CurrencyCode.SDP
                CurrencyCodeRemoteModel.SEK -> CurrencyCode.SEK
                CurrencyCodeRemoteModel.SGD -> CurrencyCode.SGD
                CurrencyCodeRemoteModel.SHP -> CurrencyCode.SHP
                CurrencyCodeRemoteModel.SIT -> CurrencyCode.SIT
                CurrencyCodeRemoteModel.SKK -> CurrencyCode.SKK
                CurrencyCodeRemoteModel.SLE -> CurrencyCode.SLE
                CurrencyCodeRemoteModel.SLL -> CurrencyCode.SLL
                CurrencyCodeRemoteModel.SOS -> CurrencyCode.SOS
                CurrencyCodeRemoteModel.SRD -> CurrencyCode.SRD
                CurrencyCodeRemoteModel.SRG -> CurrencyCode.SRG
                CurrencyCodeRemoteModel.SSP -> CurrencyCode.SSP
                CurrencyCodeRemoteModel.STD -> CurrencyCode.STD
                CurrencyCodeRemoteModel.STN -> CurrencyCode.STN
                CurrencyCodeRemoteModel.SUR -> CurrencyCode.SUR
                CurrencyCodeRemoteModel.SVC -> CurrencyCode.SVC
                CurrencyCodeRemoteModel.SYP -> CurrencyCode.SYP
                CurrencyCodeRemoteModel.SZL -> CurrencyCode.SZL
                CurrencyCodeRemoteModel.THB -> CurrencyCode.THB
                CurrencyCodeRemoteModel.TJR -> CurrencyCode.TJR
                CurrencyCodeRemoteModel.TJS -> CurrencyCode.TJS
                CurrencyCodeRemoteModel.TMM -> CurrencyCode.TMM
                CurrencyCodeRemoteModel.TMT -> CurrencyCode.TMT
                CurrencyCodeRemoteModel.TND -> CurrencyCode.TND
                CurrencyCodeRemoteModel.TOP -> CurrencyCode.TOP
                CurrencyCodeRemoteModel.TPE -> CurrencyCode.TPE
                CurrencyCodeRemoteModel.TRL -> CurrencyCode.TRL
                CurrencyCodeRemoteModel.TRY -> CurrencyCode.TRY
                CurrencyCodeRemoteModel.TTD -> CurrencyCode.TTD
                CurrencyCodeRemoteModel.TWD -> CurrencyCode.TWD
                CurrencyCodeRemoteModel.TZS -> CurrencyCode.TZS
                CurrencyCodeRemoteModel.UAH -> CurrencyCode.UAH
                CurrencyCodeRemoteModel.UAK -> CurrencyCode.UAK
                CurrencyCodeRemoteModel.UGS -> CurrencyCode.UGS
                CurrencyCodeRemoteModel.UGX -> CurrencyCode.UGX
                CurrencyCodeRemoteModel.USD -> CurrencyCode.USD
                CurrencyCodeRemoteModel.USN -> CurrencyCode.USN
                CurrencyCodeRemoteModel.USS -> CurrencyCode.USS
                CurrencyCodeRemoteModel.UYI -> CurrencyCode.UYI
                CurrencyCodeRemoteModel.UYP -> CurrencyCode.UYP
                CurrencyCodeRemoteModel.UYU -> CurrencyCode.UYU
                CurrencyCodeRemoteModel.UYW -> CurrencyCode.UYW
                CurrencyCodeRemoteModel.UZS -> CurrencyCode.UZS
                CurrencyCodeRemoteModel.VEB -> CurrencyCode.VEB
                CurrencyCodeRemoteModel.VED -> CurrencyCode.VED
                CurrencyCodeRemoteModel.VEF -> CurrencyCode.VEF
                CurrencyCodeRemoteModel.VES -> CurrencyCode.VES
                CurrencyCodeRemoteModel.VND -> CurrencyCode.VND
                CurrencyCodeRemoteModel.VNN -> CurrencyCode.VNN
                CurrencyCodeRemoteModel.VUV -> CurrencyCode.VUV
                CurrencyCodeRemoteModel.WST -> CurrencyCode.WST
                // The X-prefixed constants from here through XXX get no special treatment in this
                // mapper. Each passes through by name like any other code, and the amount next to
                // it is copied unchanged.
                CurrencyCodeRemoteModel.XAF -> CurrencyCode.XAF
                CurrencyCodeRemoteModel.XAG -> CurrencyCode.XAG
                CurrencyCodeRemoteModel.XAU -> CurrencyCode.XAU
                CurrencyCodeRemoteModel.XBA -> CurrencyCode.XBA
                CurrencyCodeRemoteModel.XBB -> CurrencyCode.XBB
                CurrencyCodeRemoteModel.XBC -> CurrencyCode.XBC
                CurrencyCodeRemoteModel.XBD -> CurrencyCode.XBD
                CurrencyCodeRemoteModel.XCD -> CurrencyCode.XCD
                CurrencyCodeRemoteModel.XDR -> CurrencyCode.XDR
                CurrencyCodeRemoteModel.XEU -> CurrencyCode.XEU
                CurrencyCodeRemoteModel.XFO -> CurrencyCode.XFO
                CurrencyCodeRemoteModel.XFU -> CurrencyCode.XFU
                CurrencyCodeRemoteModel.XOF -> CurrencyCode.XOF
                CurrencyCodeRemoteModel.XPD -> CurrencyCode.XPD
                CurrencyCodeRemoteModel.XPF -> CurrencyCode.XPF
                CurrencyCodeRemoteModel.XPT -> CurrencyCode.XPT
                CurrencyCodeRemoteModel.XRE -> CurrencyCode.XRE
                CurrencyCodeRemoteModel.XSU -> CurrencyCode.XSU
                CurrencyCodeRemoteModel.XTS -> CurrencyCode.XTS
                CurrencyCodeRemoteModel.XUA -> CurrencyCode.XUA
                CurrencyCodeRemoteModel.XXX -> CurrencyCode.XXX
                CurrencyCodeRemoteModel.YDD -> CurrencyCode.YDD
                CurrencyCodeRemoteModel.YER -> CurrencyCode.YER
                CurrencyCodeRemoteModel.YUD -> CurrencyCode.YUD
                CurrencyCodeRemoteModel.YUM -> CurrencyCode.YUM
                CurrencyCodeRemoteModel.YUN -> CurrencyCode.YUN
                CurrencyCodeRemoteModel.YUR -> CurrencyCode.YUR
                CurrencyCodeRemoteModel.ZAL -> CurrencyCode.ZAL
                CurrencyCodeRemoteModel.ZAR -> CurrencyCode.ZAR
                CurrencyCodeRemoteModel.ZMK -> CurrencyCode.ZMK
                CurrencyCodeRemoteModel.ZMW -> CurrencyCode.ZMW
                CurrencyCodeRemoteModel.ZRN -> CurrencyCode.ZRN
                CurrencyCodeRemoteModel.ZRZ -> CurrencyCode.ZRZ
                CurrencyCodeRemoteModel.ZWD -> CurrencyCode.ZWD
                CurrencyCodeRemoteModel.ZWL -> CurrencyCode.ZWL
                // This is the last listed branch. Any currency value not matched above reaches the
                // else on the next line and throws UnknownCurrencyCodeException, and so does a
                // null if the field's type allows one, since null equals none of the constants.
                // The exception is built with no arguments, so this call passes it neither the
                // offending code nor the amount. Nothing here catches it, so it propagates out of
                // toMoney. A caller converting many models in a loop stops at the first unmatched
                // one unless it catches the exception itself.
                CurrencyCodeRemoteModel.ZWR -> CurrencyCode.ZWR
                else -> throw UnknownCurrencyCodeException()
            },
        )
}
