package com.sytevo.lantian.vhaiw.platformapi

typealias Plugin = com.sytevo.lantian.vhaiw.ptkj.Plugin
