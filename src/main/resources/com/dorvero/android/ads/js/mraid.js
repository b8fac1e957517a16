(function(){var l={},s='loading',v=false;function c(u){window.location='mraid://'+u}
function f(e,a){(l[e]||[]).slice().forEach(function(h){h.apply(null,a||[])})}
function q(p){return Object.keys(p||{}).map(function(k){return k+'='+encodeURIComponent(p[k])}).join('&')}
window.mraid={getVersion:function(){return '2.0'},getState:function(){return s},isViewable:function(){return v},
addEventListener:function(e,h){(l[e]=l[e]||[]).push(h)},
removeEventListener:function(e,h){l[e]=(l[e]||[]).filter(function(x){return x!==h})},
close:function(){c('close')},open:function(u){c('open?url='+encodeURIComponent(u))},
expand:function(u){c('expand'+(u?'?url='+encodeURIComponent(u):''))},resize:function(){c('resize')},
useCustomClose:function(b){c('useCustomClose?value='+b)},storePicture:function(u){c('storePicture?uri='+encodeURIComponent(u))},
createCalendarEvent:function(p){c('createCalendarEvent?'+q(p))},
fireReady:function(){if(s=='loading'){s='default';f('ready')}if(!v){v=true;f('viewableChange',[true])}},
fireStateChange:function(n){s=n;f('stateChange',[n])}};})();
