package com.ralnenor.outsource.yifa.ui.mine
